/*
 * Holds the rows in itemList and turns each list change into the matching RecyclerView
 * notification. Appends and prepends become a range insert, and updates and removals are matched
 * by equals. A swap becomes a full refresh. Rows are created by subclasses through initViewHolder.
 * Swipe dismissals go to ItemSwipeHelper and position clicks to ItemClickDelegate.
 */
package com.drarerex.frame.provider.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.widget.swipe.ItemSwipeHelper;

import java.util.ArrayList;

/**
 * A list adapter over {@link #itemList}; subclasses make the rows in {@link #initViewHolder}.
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseRecyclerViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Told when a row is clicked.
     */
    public interface ItemClickListener<T> {

        void onItemClicked(T item);

        /**
         * A listener must implement only the item form; a click given by position goes to
         * ItemClickDelegate unless overridden.
         */
        default void onItemClicked(int position) {
            ItemClickDelegate.onItemClicked(this, position);
        }
    }

    protected ArrayList<T> itemList = new ArrayList<>();

    protected abstract VH initViewHolder(ViewGroup parent, int viewType);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return initViewHolder(parent, viewType);
    }

    protected View inflateHolderView(ViewGroup parent, @LayoutRes int layoutRes) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are read against it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public ArrayList<T> getItemList() {
        return itemList;
    }

    /**
     * Shows these items in place of the current ones.
     */
    public void swapItems(ArrayList<T> items) {
        // Copied, so the caller's list can change later without the adapter seeing it.
        itemList = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<T> items) {
        // The start is taken before appending. With 3 items and 2 added, rows 3 and 4 are reported
        // as inserted.
        int start = itemList.size();
        itemList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void addItemsToStart(ArrayList<T> items) {
        itemList.addAll(0, items);
        notifyItemRangeInserted(0, items.size());
    }

    public void updateItem(T item) {
        // An item with no equal in the list is ignored and nothing is notified.
        int position = itemList.indexOf(item);
        if (position >= 0) {
            itemList.set(position, item);
            notifyItemChanged(position);
        }
    }

    public void removeItem(T item) {
        int position = itemList.indexOf(item);
        if (position >= 0) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void postNotifyDataSetChanged() {
        // Posted to the main looper, so it can be called from any thread; the refresh runs after
        // the main thread's current work.
        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    }

    /**
     * Releases what the adapter holds; called when its list goes away.
     */
    public void unbindAdapter() {
    }

    /**
     * A row was swiped away.
     *
     * @return true when the adapter handled it.
     */
    public boolean onItemDismiss(int position, int direction) {
        return ItemSwipeHelper.onItemDismiss(this, position, direction);
    }
}
