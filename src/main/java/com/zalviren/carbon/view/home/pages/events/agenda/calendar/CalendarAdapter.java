/*
 * Lists CalendarItem days, each row sized to the fixed width and padding given at construction and
 * showing the short weekday name and day number. A click records that row's position as the
 * selected one, rebinds every row so only that row is marked selected, then passes the item to the
 * optional listener.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.calendar;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.CalendarItem;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.utils.DateHelper;

public class CalendarAdapter extends BaseRecyclerAdapter<CalendarItem, CalendarViewHolder> {
    private final int itemWidth;
    private final int itemPadding;
    private final ItemClickListener<CalendarItem> itemClickListener;
    /**
     * Starts at -1, which matches no adapter position, so no day is selected until a click or a
     * call to setLastSelectedItemPosition.
     */
    private int lastSelectedItemPosition = -1;

    public CalendarAdapter(int itemWidth, int itemPadding, ItemClickListener<CalendarItem> itemClickListener) {
        this.itemWidth = itemWidth;
        this.itemPadding = itemPadding;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected CalendarViewHolder initViewHolder(ViewGroup parent, int viewType) {
        final View view = inflateHolderView(parent, R.layout.item_calendar);
        view.getLayoutParams().width = itemWidth;
        view.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        final CalendarViewHolder holder = new CalendarViewHolder(view);
        view.setOnClickListener(v -> {
            final int position = holder.getAdapterPosition();
            // A holder that is being removed or is not yet laid out reports NO_POSITION, and
            // indexing itemList with it would throw.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            setLastSelectedItemPosition(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(itemList.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarViewHolder holder, int position) {
        final CalendarItem item = itemList.get(position);
        holder.textDayName.setText(DateHelper.formatDateTime(item.getDateTime(), "EEE"));
        holder.textDayNumber.setText(DateHelper.formatDateTime(item.getDateTime(), "d"));
        holder.itemView.setSelected(position == lastSelectedItemPosition);
    }

    /**
     * Public so callers can preselect a day. notifyDataSetChanged rebinds every row, which clears
     * the old selection as well as marking the new one.
     */
    public void setLastSelectedItemPosition(int position) {
        lastSelectedItemPosition = position;
        notifyDataSetChanged();
    }
}
