// Stand-in for ChatKit (com.stfalcon:chatkit): the messages adapter. It holds the messages newest
// first (for a RecyclerView with reverse layout) and shows each one's text, with a date header
// above the first message of a day and the author's avatar on incoming ones. A long click selects
// (when selection mode is on); binding the oldest message asks the load-more listener for more.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Date headers here are part of each message's row, so adapter positions equal message indexes;
 * ChatKit's adapter instead keeps headers as separate items, so its item count and positions
 * include them.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.ViewHolder> {

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final Set<String> selectedIds = new LinkedHashSet<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private DateFormatter.Formatter dateHeadersFormatter;
    private RecyclerView recyclerView;
    private int loadMoreRequestedAt = -1;
    private int page;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    // region Content

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
        if (start > 0) {
            notifyItemChanged(start - 1);
        }
    }

    public boolean update(MESSAGE message) {
        int position = indexOf(message.getId());
        if (position < 0) {
            return false;
        }
        items.set(position, message);
        notifyItemChanged(position);
        return true;
    }

    public void delete(MESSAGE message) {
        int position = indexOf(message.getId());
        if (position >= 0) {
            items.remove(position);
            selectedIds.remove(message.getId());
            notifyItemRemoved(position);
            if (position < items.size()) {
                notifyItemChanged(position);
            }
        }
    }

    public void clear() {
        items.clear();
        selectedIds.clear();
        loadMoreRequestedAt = -1;
        notifyDataSetChanged();
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    // endregion

    // region Selection and listeners

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> selected = new ArrayList<>();
        for (MESSAGE message : items) {
            if (selectedIds.contains(message.getId())) {
                selected.add(message);
            }
        }
        return selected;
    }

    public void unselectAllItems() {
        selectedIds.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
    }

    private void toggleSelection(int position) {
        String id = items.get(position).getId();
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyItemChanged(position);
        selectionListener.onSelectionChanged(selectedIds.size());
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    // endregion

    // region RecyclerView.Adapter

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        boolean firstOfDay = position == items.size() - 1
                || !DateFormatter.isSameDay(message.getCreatedAt(), items.get(position + 1).getCreatedAt());
        holder.header.setVisibility(firstOfDay ? View.VISIBLE : View.GONE);
        if (firstOfDay) {
            // Without a formatter the header uses the locale's default date format, whereas
            // ChatKit's own default is its day-month-year template.
            holder.header.setText(dateHeadersFormatter != null ? dateHeadersFormatter.format(message.getCreatedAt())
                    : DateFormat.getDateInstance().format(message.getCreatedAt()));
        }
        boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        holder.row.setGravity(outgoing ? Gravity.END : Gravity.START);
        holder.avatar.setVisibility(outgoing ? View.GONE : View.VISIBLE);
        if (!outgoing && imageLoader != null && message.getUser() != null) {
            imageLoader.loadImage(holder.avatar, message.getUser().getAvatar(), null);
        }
        holder.text.setText(message.getText());
        holder.itemView.setActivated(selectedIds.contains(message.getId()));
        holder.itemView.setBackgroundColor(holder.itemView.isActivated() ? 0x332196F3 : 0);
        holder.itemView.setOnLongClickListener(v -> {
            if (selectionListener == null) {
                return false;
            }
            toggleSelection(holder.getAdapterPosition());
            return true;
        });
        holder.itemView.setOnClickListener(v -> {
            if (selectionListener != null && !selectedIds.isEmpty()) {
                toggleSelection(holder.getAdapterPosition());
            }
        });
        // Loading more is triggered when the oldest row is bound, not by a scroll listener as in
        // ChatKit. After clear(), page keeps counting up: for example, if two pages were requested
        // before clear(), the next request passes page 3, because only loadMoreRequestedAt is
        // reset.
        if (loadMoreListener != null && position == items.size() - 1 && loadMoreRequestedAt != items.size()) {
            loadMoreRequestedAt = items.size();
            int requestedPage = ++page;
            int total = items.size();
            holder.itemView.post(() -> loadMoreListener.onLoadMore(requestedPage, total));
        }
    }

    // endregion

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView header;
        final LinearLayout row;
        final ImageView avatar;
        final TextView text;

        /**
         * Each row is built in code as a header, an avatar and a plain text view, with no bubble
         * or time text, unlike ChatKit's layout-based holders.
         */
        ViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            header = new TextView(context);
            header.setGravity(Gravity.CENTER);
            root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row = new LinearLayout(context);
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int size = Math.round(36 * context.getResources().getDisplayMetrics().density);
            avatar = new ImageView(context);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            text = new TextView(context);
            row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
