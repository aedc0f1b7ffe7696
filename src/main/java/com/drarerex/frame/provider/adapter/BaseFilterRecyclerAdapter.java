/*
 * Keeps two lists: wholeList with every item, and the inherited itemList that is shown. Each add,
 * update and remove call changes wholeList first and then the shown list through the base class.
 * getFilter builds a Filter whose performFiltering runs filterCondition over wholeList on the
 * filter's worker thread. Its publishResults then replaces itemList on the main thread. The last
 * constraint is remembered so swapItems can run it again when filterOnListUpdate returns true.
 */
package com.drarerex.frame.provider.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;

/**
 * A list adapter that shows the items of its whole list that pass {@link #filterCondition}. Items
 * added, updated or removed go to the whole list too, so the next filter keeps them.
 */
public abstract class BaseFilterRecyclerAdapter<T, VH extends BaseRecyclerViewHolder> extends BaseRecyclerAdapter<T, VH>
        implements Filterable {

    protected ArrayList<T> wholeList = new ArrayList<>();

    /**
     * Set on every filter run and null until the first one; a null constraint is filtered as an
     * empty query.
     */
    private CharSequence lastConstraint;

    protected abstract boolean filterCondition(T item, String query);

    /**
     * Whether the last filter runs again when the list is swapped.
     */
    protected boolean filterOnListUpdate() {
        return false;
    }

    public ArrayList<T> getWholeItemList() {
        return wholeList;
    }

    /**
     * A last look at the filtered items before they are shown.
     */
    protected void checkFilteredList(ArrayList<T> filteredList) {
    }

    @Override
    public void swapItems(ArrayList<T> items) {
        // A copy, so later changes to the caller's list do not reach wholeList. The filter runs
        // after the swap, so the shown list first holds all items and narrows when the results are
        // published.
        wholeList = new ArrayList<>(items);
        super.swapItems(items);
        if (filterOnListUpdate()) getFilter().filter(lastConstraint);
    }

    @Override
    public void addItems(ArrayList<T> items) {
        // New items are shown even when they fail the current filter, until the next filter run.
        wholeList.addAll(items);
        super.addItems(items);
    }

    @Override
    public void addItemsToStart(ArrayList<T> items) {
        wholeList.addAll(0, items);
        super.addItemsToStart(items);
    }

    @Override
    public void updateItem(T item) {
        // Matched by equals. When the item is filtered out, only wholeList changes, and the base
        // class ignores it.
        int position = wholeList.indexOf(item);
        if (position >= 0) {
            wholeList.set(position, item);
        }
        super.updateItem(item);
    }

    @Override
    public void removeItem(T item) {
        // Removes the first equal item; the base class removes it from the shown list only if it
        // is there.
        wholeList.remove(item);
        super.removeItem(item);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                lastConstraint = constraint;
                String query = constraint == null ? "" : constraint.toString();
                ArrayList<T> filteredList = new ArrayList<>();
                // Reads wholeList, not itemList, so items hidden by an earlier filter can come
                // back.
                for (T item : wholeList) {
                    if (filterCondition(item, query)) {
                        filteredList.add(item);
                    }
                }
                checkFilteredList(filteredList);
                FilterResults results = new FilterResults();
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced whole, so the change is reported as one full refresh rather
                // than per item.
                itemList = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
