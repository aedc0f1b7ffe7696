/*
 * Binds Meeting items to rows built from item_meeting. MeetingViewHolder supplies the views,
 * onBindViewHolder fills them from the item at the position, and a row tap hands that Meeting to
 * the ItemClickListener given at construction.
 */
package com.zalviren.carbon.view.home.pages.connections.detail.meeting.list.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Meeting;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.utils.DateHelper;

public class MeetingAdapter extends BaseRecyclerAdapter<Meeting, MeetingViewHolder> {

    private final ItemClickListener<Meeting> itemClickListener;

    public MeetingAdapter(ItemClickListener<Meeting> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected MeetingViewHolder initViewHolder(ViewGroup parent, int viewType) {
        return new MeetingViewHolder(inflateHolderView(parent, R.layout.item_meeting));
    }

    @Override
    public void onBindViewHolder(@NonNull MeetingViewHolder holder, int position) {
        Meeting meeting = itemList.get(position);
        holder.textMeetingName.setText(meeting.getName());
        // Calling equals on the literal tolerates a null status: "accepted" and "declined" pick
        // their own strings, and any other value, null included, shows the pending string.
        holder.textMeetingState.setText("accepted".equals(meeting.getStatus()) ? R.string.connection_meeting_accepted
                : "declined".equals(meeting.getStatus()) ? R.string.connection_meeting_declined : R.string.connection_meeting_pending);
        holder.textMeetingDate.setText(DateHelper.formatDate(DateHelper.getDateFromSeconds(meeting.getStartTime()), "d MMMM yyyy"));
        holder.textStartTime.setText(DateHelper.formatDate(DateHelper.getDateFromSeconds(meeting.getStartTime()), "HH:mm"));
        // End time is start plus duration, added before conversion, so both must use the same
        // unit; start 3600 and duration 1800 give 5400.
        holder.textEndTime.setText(DateHelper.formatDate(DateHelper.getDateFromSeconds(meeting.getStartTime() + meeting.getDuration()), "HH:mm"));
        holder.textRoomName.setText(meeting.getLocation());
        // The room row hides for a null or empty location, though the text above is still set.
        holder.linearRoom.setVisibility(meeting.getLocation() == null || meeting.getLocation().isEmpty() ? View.GONE : View.VISIBLE);
        holder.imageNote.setVisibility(meeting.getNote() == null ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClicked(meeting));
    }
}
