/*
 * Shows events as item_event rows with a name, a date line and a picture, and hands the event of a
 * tapped row to the listener given at construction.
 */
package com.zalviren.carbon.view.home.pages.events.list.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventLocation;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.NumberUtils;

public class EventListAdapter extends BaseRecyclerAdapter<Event, EventListAdapter.EventViewHolder> {

    private final ItemClickListener<Event> itemClickListener;

    public EventListAdapter(ItemClickListener<Event> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected EventViewHolder initViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(inflateHolderView(parent, R.layout.item_event));
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        final Event event = itemList.get(position);
        holder.textEventName.setText(event.getName());
        // Cleared first because holders are reused; a row that matches neither branch below would
        // otherwise keep an earlier event's text.
        holder.textEventDate.setText("");
        final EventLocation location = event.getEventLocation();
        // Community events show the community label even when they have times. Other events show a
        // range only if the location exists and both times pass isValid, and stay blank otherwise.
        if (EventHelper.isEventCommunity(event)) {
            holder.textEventDate.setText(ResourceHelper.getString(R.string.community));
        } else if (location != null && NumberUtils.isValid(location.getStartTime()) && NumberUtils.isValid(location.getEndTime())) {
            // Both times and the location's timezone go to DateHelper, which builds the text.
            holder.textEventDate.setText(DateHelper.formatDateRange(location.getStartTime(), location.getEndTime(), location.getTimezone()));
        }
        GlideProvider.loadImage(holder.itemView.getContext(), event.getPictureUrl(), holder.imageEvent,
                RequestOptions.placeholderOf(R.drawable.ic_placeholder_event_small));
        // Set on every bind, so a recycled row reports the event it now shows, not the one it
        // showed before.
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClicked(event));
    }

    public static class EventViewHolder extends BaseRecyclerViewHolder {
        final ImageView imageEvent;
        final TextView textEventName;
        final TextView textEventDate;

        /**
         * Views are looked up once per holder and reused on each bind.
         */
        EventViewHolder(View itemView) {
            super(itemView);
            imageEvent = itemView.findViewById(R.id.image_event);
            textEventName = itemView.findViewById(R.id.text_event_name);
            textEventDate = itemView.findViewById(R.id.text_event_date);
        }
    }
}
