package com.zalviren.carbon.view.home.pages.events.agenda.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;

public class SessionViewHolder extends BaseRecyclerViewHolder {
    @BindView(R.id.linear_session_content)
    public View linearSessionContent;
    @BindView(R.id.text_session_name)
    public TextView textName;
    @BindView(R.id.text_session_time)
    public TextView textTime;
    @BindView(R.id.text_session_location)
    public TextView textLocation;
    @BindView(R.id.image_calendar)
    public ImageView imageCalendar;
    @BindView(R.id.image_bookmark)
    public ImageView imageBookmark;
    @BindView(R.id.view_tag_virtual)
    public View viewTagVirtual;
    @BindView(R.id.text_join_live_stream)
    public TextView textJoinLiveStream;
    @BindView(R.id.text_view_recording)
    public TextView textViewRecording;

    public SessionViewHolder(View view) {
        super(view);
    }

    @Override
    public View getSwipeView() {
        return linearSessionContent;
    }
}
