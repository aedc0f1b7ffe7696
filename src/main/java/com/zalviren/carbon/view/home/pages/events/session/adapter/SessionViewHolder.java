/*
 * Holds and fills one session row. onBind writes the name, a start-to-end time range in the given
 * timezone, the optional region line, the attending mark, the virtual tag and the stream buttons.
 * The adapter calls onBind for each row and separately decides whether the add mark is visible, so
 * onBind only sets its selected state.
 */
package com.zalviren.carbon.view.home.pages.events.session.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SessionExchange;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.utils.DateHelper;

public class SessionViewHolder extends BaseRecyclerViewHolder {
    @BindView(R.id.linear_session_content)
    public View linearSessionContent;
    @BindView(R.id.text_session_name)
    public TextView textSessionName;
    @BindView(R.id.text_session_time)
    public TextView textTime;
    @BindView(R.id.text_session_location)
    public TextView textLocation;
    @BindView(R.id.image_calendar)
    public ImageView imageCalendar;
    @BindView(R.id.image_session_add)
    public ImageView imageSessionAdd;
    @BindView(R.id.view_tag_virtual)
    public View viewTagVirtual;
    @BindView(R.id.text_join_live_stream)
    public TextView textJoinLiveStream;
    @BindView(R.id.text_view_recording)
    public TextView textViewRecording;

    public SessionViewHolder(View view) {
        super(view);
    }

    public void onBind(Session session, String timezone) {
        textSessionName.setText(session.getName());
        // Start and end are formatted with the same pattern and timezone and joined by " - ".
        textTime.setText(DateHelper.formatTime(session.getStartTime(), "h:mm aaa", timezone)
                + " - " + DateHelper.formatTime(session.getEndTime(), "h:mm aaa", timezone));
        final Region region = session.getRegion();
        // With no region, the text is emptied as well as hidden, so a recycled row cannot show an
        // old location.
        textLocation.setText(region != null ? region.getName() : "");
        textLocation.setVisibility(region != null ? View.VISIBLE : View.GONE);
        final SessionExchange exchange = session.getSessionExchange();
        // Selected only when an exchange exists and reports attending; a null exchange counts as
        // not attending.
        imageSessionAdd.setSelected(exchange != null && exchange.isAttending());
        viewTagVirtual.setVisibility(session.isStreamEnabled() ? View.VISIBLE : View.GONE);
        // SessionHelper sets up the live-stream and recording buttons from the session.
        SessionHelper.handleStreamButtons(session, textJoinLiveStream, textViewRecording);
    }

    /**
     * The content layout, not the whole row, is the view the base holder exposes for swiping.
     */
    @Override
    public View getSwipeView() {
        return linearSessionContent;
    }
}
