/*
 * Holds the views of one meeting row; the fields are public so MeetingAdapter writes to them
 * directly while binding.
 */
package com.zalviren.carbon.view.home.pages.connections.detail.meeting.list.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;

public class MeetingViewHolder extends BaseRecyclerViewHolder {
    /**
     * Each field gets the view whose id its annotation names; MeetingViewHolder_ViewBinding
     * assigns them, and its unbind sets them back to null.
     */
    @BindView(R.id.text_meeting_date)
    public TextView textMeetingDate;
    @BindView(R.id.text_start_time)
    public TextView textStartTime;
    @BindView(R.id.text_end_time)
    public TextView textEndTime;
    @BindView(R.id.text_meeting_name)
    public TextView textMeetingName;
    @BindView(R.id.text_meeting_state)
    public TextView textMeetingState;
    @BindView(R.id.linear_room)
    public View linearRoom;
    @BindView(R.id.text_room_name)
    public TextView textRoomName;
    @BindView(R.id.image_note)
    public ImageView imageNote;

    public MeetingViewHolder(View view) {
        super(view);
    }
}
