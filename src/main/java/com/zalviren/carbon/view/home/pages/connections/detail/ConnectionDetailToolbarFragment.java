/*
 * Shows one user's profile, the buttons for the connection, and the meetings shared with that
 * user. From here the viewer can propose a meeting, answer one addressed to them, or open a chat.
 * Every button calls into the injected presenter, which reports back through setConnection,
 * fillMeetingList, onConnectionRemoved and openConversation. The meeting request dialog keeps its
 * chosen start time in a one-element array so the date and time pickers can replace it. On
 * confirm, it sends that time in epoch seconds along with a duration in seconds.
 */
package com.zalviren.carbon.view.home.pages.connections.detail;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsModule;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsSubComponent;
import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment;
import com.zalviren.carbon.view.home.pages.connections.detail.meeting.list.adapter.MeetingAdapter;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ConnectionDetailToolbarFragment extends BaseToolbarFragment<ConnectionDetailView, ConnectionDetailPresenter>
        implements ConnectionDetailView {

    /**
     * Default meeting length, offered in the dialog and used when the duration box is not valid.
     */
    private static final long MEETING_DURATION_MINUTES = 30L;

    @Inject
    protected ConnectionDetailPresenter presenter;

    /**
     * The other person's user id; the Builder calls it connectionId, and it is passed to the
     * presenter as the userId.
     */
    private long connectionId;
    /**
     * May be null, since ConnectionListToolbarFragment never sets it; showMeetingDialog then falls
     * back to the default zone.
     */
    private String timezone;
    private ConnectionsSubComponent connectionsSubComponent;
    private MultiStateFrameLayout multiStateFrameLayout;
    /**
     * Created with the fragment so it exists before onViewCreated attaches it; clicks on its rows
     * go to onMeetingClick.
     */
    private final MeetingAdapter meetingAdapter = new MeetingAdapter(this::onMeetingClick);

    @Override
    protected void initDagger() {
        super.initDagger();
        // Reuses the subcomponent handed over by the connection list, so both screens inject from
        // one graph; other callers, such as the member list, get a new one.
        if (connectionsSubComponent == null)
            connectionsSubComponent = HomeActivity.getHomeControllerComponent().createConnectionsSubComponent(new ConnectionsModule());
        connectionsSubComponent.inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_connection_detail;
    }

    @Override
    protected View onBindView(View rootView) {
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_connection_detail);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected ConnectionDetailPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected ConnectionDetailView initBaseView() {
        return this;
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        activityBackPress();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_meeting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(meetingAdapter);
        // The same button removes an existing connection or declines an incoming request;
        // setConnection only changes its label and visibility.
        view.findViewById(R.id.text_connection_decline).setOnClickListener(v -> presenter.removeConnection());
        view.findViewById(R.id.text_request_meeting).setOnClickListener(v -> showMeetingDialog());
        view.findViewById(R.id.text_send_message).setOnClickListener(v -> presenter.openConversation());
        // Loading starts only after the click listeners are set, and this call stores the id that
        // the presenter needs for every later action.
        presenter.executeConnectionDetail(connectionId);
    }

    @Override
    public void setConnection(Connection connection) {
        View view = getView();
        User user = connection.getUser();
        // Returns early when the fragment has no view, for example when the response arrives after
        // the view was destroyed, or when the record has no user.
        if (view == null || user == null) {
            return;
        }
        setToolbarTitle(user.getFullName());
        ((TextView) view.findViewById(R.id.text_full_name)).setText(user.getFullName());
        ((TextView) view.findViewById(R.id.text_title)).setText(user.getTitle());
        ((TextView) view.findViewById(R.id.text_company)).setText(user.getCompany());
        GlideProvider.loadImage(getBaseActivity(), user.getPictureUrl(), (ImageView) view.findViewById(R.id.image_avatar));
        // Incoming means a pending connection that this user started. The cases are: a friend gets
        // no action button and a Remove button; an incoming request gets an enabled Accept and a
        // Decline; a pending request sent by the viewer gets a disabled Connect and no second
        // button; anyone else gets an enabled Connect and no second button.
        boolean incoming = connection.isPending() && connection.getSourceId() == user.getId();
        TextView action = view.findViewById(R.id.text_connection_action);
        action.setVisibility(connection.isFriend() ? View.GONE : View.VISIBLE);
        action.setText(incoming ? R.string.connection_accept : R.string.connection_connect);
        action.setEnabled(!connection.isPending() || incoming);
        // Accepting a request and sending a new one both call acceptConnection; only the label set
        // above differs.
        action.setOnClickListener(v -> presenter.acceptConnection());
        TextView decline = view.findViewById(R.id.text_connection_decline);
        decline.setVisibility(connection.isFriend() || incoming ? View.VISIBLE : View.GONE);
        decline.setText(incoming ? R.string.connection_decline : R.string.connection_remove);
    }

    @Override
    public void fillMeetingList(List<Meeting> meetings) {
        // The adapter gets its own copy of the list.
        meetingAdapter.swapItems(new ArrayList<>(meetings));
    }

    @Override
    public void onConnectionRemoved() {
        // The connection is gone, so the screen closes instead of reloading.
        activityBackPress();
    }

    @Override
    public void openConversation(Conversation conversation) {
        addFragmentToParent(parentBaseContainerId, new MessageListToolbarFragment.Builder()
                .parentBaseContainerId(parentBaseContainerId)
                .conversationId(conversation.getId())
                .build());
    }

    private void showMeetingDialog() {
        // Uses the zone handed to the Builder when TextUtilsFrame accepts it, and the default zone
        // id otherwise; the same zone is sent with the request.
        String zone = TextUtilsFrame.isValid(timezone) ? timezone : DateHelper.getDefaultTimezoneId();
        // Suggests the next whole hour: at 14:25, adding one hour gives 15:25, and clearing
        // minutes, seconds and millis gives 15:00. The value sits in a one-element array because
        // the picker lambdas must reassign it, and Java lambdas can only capture effectively final
        // locals.
        DateTime[] start = {DateHelper.getDateTime(DateHelper.currentTimeSeconds() + TimeUnit.HOURS.toSeconds(1), zone)
                .withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)};
        View form = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_meeting_request, null);
        TextView date = form.findViewById(R.id.text_meeting_request_date);
        TextView time = form.findViewById(R.id.text_meeting_request_time);
        // Redraws both labels from start[0]; it runs once now and again after each pick.
        Runnable showStart = () -> {
            date.setText(DateHelper.formatDateTime(start[0], "d MMMM yyyy"));
            time.setText(DateHelper.formatDateTime(start[0], "HH:mm"));
        };
        showStart.run();
        date.setOnClickListener(v -> new DatePickerDialog(getBaseActivity(), (picker, year, month, day) -> {
            // DatePickerDialog counts months from 0 and Joda-Time counts from 1, so a picked month
            // of 2 becomes March; the time of day is kept.
            start[0] = start[0].withDate(year, month + 1, day);
            showStart.run();
        }, start[0].getYear(), start[0].getMonthOfYear() - 1, start[0].getDayOfMonth()).show());
        time.setOnClickListener(v -> new TimePickerDialog(getBaseActivity(), (picker, hour, minute) -> {
            // Seconds and millis are reset, and the date part is kept.
            start[0] = start[0].withTime(hour, minute, 0, 0);
            showStart.run();
        }, start[0].getHourOfDay(), start[0].getMinuteOfHour(), true).show());
        EditText duration = form.findViewById(R.id.edit_meeting_duration);
        duration.setText(String.valueOf(MEETING_DURATION_MINUTES));
        EditText location = form.findViewById(R.id.edit_meeting_location);
        // The dialog's own edit text holds the required meeting name; the inflated form adds the
        // date, time, duration and location fields.
        dialogManager.showDialog(new AlertDialogBuilder()
                .setTitle(R.string.connection_request_meeting)
                .setEditTextVisible(true)
                .setEditTextRequired(true)
                .setEditTextHint(ResourceHelper.getString(R.string.connection_meeting_name_hint))
                .setView(form)
                .setInputConfirmText(R.string.confirm)
                .setEditTextInputPostListener(name -> {
                    String minutes = duration.getText().toString();
                    // Start is sent in epoch seconds and duration in seconds: a duration box of 45
                    // sends 2700, and a box that TextUtilsFrame rejects sends 30 minutes, which is
                    // 1800.
                    presenter.requestMeeting(name, start[0].getMillis() / 1000L, TimeUnit.MINUTES.toSeconds(
                            TextUtilsFrame.isValid(minutes) ? Long.parseLong(minutes) : MEETING_DURATION_MINUTES),
                            location.getText().toString(), zone);
                }));
    }

    private void onMeetingClick(Meeting meeting) {
        // Only pending meetings addressed to the signed-in user open the answer dialog; all
        // others, including ones the user proposed, are ignored.
        if (!meeting.isPending() || meeting.getTargetId() != SessionManager.getCurrentUser().getId()) {
            return;
        }
        dialogManager.showDialog(new AlertDialogBuilder()
                .setTitle(R.string.connection_meeting_respond)
                .setMessageText(meeting.getName())
                .setPositiveText(R.string.connection_accept)
                .setPositiveListener((dialog, which) -> presenter.respondMeeting(meeting.getId(), true))
                .setNegativeText(R.string.connection_decline)
                .setNegativeListener((dialog, which) -> presenter.respondMeeting(meeting.getId(), false)));
    }

    /**
     * build copies every builder value into the fragment, so any setter left uncalled leaves 0 or
     * null there.
     */
    public static class Builder extends BaseFragment.CoreBuilder<Builder, ConnectionDetailToolbarFragment> {

        private long connectionId;
        private String timezone;
        private ConnectionsSubComponent connectionsSubComponent;

        public Builder connectionId(long connectionId) {
            this.connectionId = connectionId;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder connectionsSubComponent(ConnectionsSubComponent connectionsSubComponent) {
            this.connectionsSubComponent = connectionsSubComponent;
            return this;
        }

        @Override
        protected Class<ConnectionDetailToolbarFragment> initClass() {
            return ConnectionDetailToolbarFragment.class;
        }

        @Override
        public ConnectionDetailToolbarFragment build() {
            ConnectionDetailToolbarFragment fragment = super.build();
            fragment.connectionId = connectionId;
            fragment.timezone = timezone;
            fragment.connectionsSubComponent = connectionsSubComponent;
            return fragment;
        }
    }
}
