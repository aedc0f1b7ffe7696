/*
 * Shows one session on a toolbar screen; its presenter reloads the session from Realm and pushes
 * it back through setSession. The Builder supplies the session, event id and timezone. A lazily
 * built dependency subcomponent is shared with the participant and linked-video-room child
 * fragments. The join button and the rating row lead to presenter calls: join goes through a
 * reminder chooser first, and rating opens a rating screen in the outer container whose result the
 * presenter sends. initDagger must run before initPresenter, since the presenter is the injected
 * field.
 */
package com.zalviren.carbon.view.home.pages.events.agendadetail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaModule;
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailModule;
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailSubComponent;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.RatingDetailItem;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.provider.enums.ReminderOption;
import com.zalviren.carbon.provider.helper.ComponentHelper;
import com.zalviren.carbon.provider.helper.ReminderHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.widget.RatingRowView;
import com.zalviren.carbon.view.home.pages.events.agendadetail.people.SessionParticipantsFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.LinkedVideoRoomListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.rating.session.SessionRatingDetailFragment;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * A session's detail: time, join/leave, its rating row (opens the rating screen) and its
 * participants below.
 */
public class AgendaDetailToolbarFragment extends BaseToolbarFragment<AgendaDetailToolbarView, AgendaDetailToolbarPresenter>
        implements AgendaDetailToolbarView {

    /**
     * Filled by initDagger; initPresenter returns it, so it is null until injection has run.
     */
    @Inject
    protected AgendaDetailToolbarPresenter agendaDetailToolbarPresenter;

    /**
     * Set by the Builder, then replaced by each setSession. The click handlers read this field at
     * click time, so they act on the latest copy.
     */
    private Session session;
    /**
     * Time zone id used for the session times shown here and passed on to the participants list.
     */
    private String timezone;
    private long eventId;
    private AgendaDetailSubComponent agendaDetailSubComponent;
    private TextView textName;
    private TextView textTime;
    private TextView textJoin;
    private RatingRowView ratingRowView;
    private MultiStateFrameLayout multiStateFrameLayout;

    /**
     * Built once, on the first call, from the event landing subcomponent through the agenda
     * subcomponent. This fragment and its child fragments inject from this same instance.
     */
    public AgendaDetailSubComponent getAgendaDetailSubComponent() {
        if (agendaDetailSubComponent == null) {
            agendaDetailSubComponent = EventLandingFragment.getEventLandingSubComponent()
                    .createAgendaSubComponent(new AgendaModule())
                    .createAgendaDetailSubComponent(new AgendaDetailModule());
        }
        return agendaDetailSubComponent;
    }

    @Override
    protected void initDagger() {
        super.initDagger();
        getAgendaDetailSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_agenda_detail_toolbar;
    }

    @Override
    protected AgendaDetailToolbarPresenter initPresenter() {
        return agendaDetailToolbarPresenter;
    }

    @Override
    protected AgendaDetailToolbarView initBaseView() {
        return this;
    }

    @Override
    protected View onBindView(View rootView) {
        textName = rootView.findViewById(R.id.text_session_name);
        textTime = rootView.findViewById(R.id.text_session_time);
        textJoin = rootView.findViewById(R.id.text_join_session);
        ratingRowView = rootView.findViewById(R.id.rating_row_session);
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_agenda_detail);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected String initToolbarTitle() {
        // Gives an empty title when no session was supplied.
        return session != null ? session.getName() : "";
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
        // Join and leave share one button. The reminder chooser runs first, and its chosen option,
        // which may be null, is sent with the toggle; the presenter picks join or leave from the
        // session's current state.
        textJoin.setOnClickListener(v -> ReminderHelper.chooseReminder(getBaseActivity(), session, new OnAsyncSetter<ReminderOption>() {
            @Override
            public void onObjectResult(ReminderOption reminderOption) {
                presenter.toggleJoin(eventId, session, reminderOption);
            }
        }));
        ratingRowView.setOnClickListener(v -> openRating());
        // The participants list is added only when the session does not hide participants. It
        // opens its own screens in the outer container passed as parentBaseContainerId.
        if (!SessionHelper.isParticipantsHidden(session)) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frame_session_participants, new SessionParticipantsFragment.Builder()
                            .agendaDetailSubComponent(getAgendaDetailSubComponent())
                            .sessionId(session.getId())
                            .componentId(session.getComponentId())
                            .eventId(eventId)
                            .timezone(timezone)
                            .parentBaseContainerId(R.id.frame_agenda_detail_outer)
                            .build())
                    .commit();
        }
        // The linked video rooms section is added only when the session has at least one room; the
        // rooms are copied into a new ArrayList for the child.
        if (ListUtils.isNotEmpty(session.getVideoRooms())) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frame_linked_video_rooms, new LinkedVideoRoomListFragment.Builder()
                            .agendaDetailSubComponent(getAgendaDetailSubComponent())
                            .parentSessionId(session.getId())
                            .itemList(new ArrayList<>(session.getVideoRooms()))
                            .title(getString(R.string.linked_video_rooms_title))
                            .eventId(eventId)
                            .build())
                    .commit();
        }
        // Runs last, after the listeners and child fragments are set up. The presenter reloads the
        // session by id and calls setSession, which overwrites what the Builder passed.
        presenter.executeSession(session.getId());
    }

    private void openRating() {
        // The review and anonymous-rating switches come from the session's component; if no
        // component is found, the item keeps its defaults.
        final RatingDetailItem ratingDetailItem = new RatingDetailItem();
        final Component component = ComponentHelper.getComponent(session.getComponentId());
        if (component != null) {
            ratingDetailItem.setReviewEnabled(component.isReviewEnabled());
            ratingDetailItem.setRateAnonymouslyEnabled(component.isRateAnonymouslyEnabled());
        }
        // The rating screen returns the user's rating, review and anonymity choice through the
        // setter, and the presenter sends them for this event and session.
        addFragmentToParent(R.id.frame_agenda_detail_outer, new SessionRatingDetailFragment.Builder()
                .ratingDetailItem(ratingDetailItem)
                .onAsyncSetter(new OnAsyncSetter<RatingDetailItem>() {
                    @Override
                    public void onObjectResult(RatingDetailItem item) {
                        presenter.rateSession(eventId, session, item);
                    }
                })
                .build());
    }

    @Override
    public void setSession(Session session) {
        this.session = session;
        setToolbarTitle(session.getName());
        textName.setText(session.getName());
        // The start shows weekday, month, day and time, and the end shows only the time. Both are
        // formatted in the event's timezone and joined by a dash.
        textTime.setText(DateHelper.formatTime(session.getStartTime(), "EEE, MMM d h:mm aaa", timezone)
                + " - " + DateHelper.formatTime(session.getEndTime(), "h:mm aaa", timezone));
        // The label offers the opposite of the current join state.
        textJoin.setText(SessionHelper.isJoined(session) ? R.string.agenda_leave_session : R.string.agenda_join_session);
        ratingRowView.setRating(session.getAverageRating());
        // The rating count is narrowed to int for the row.
        ratingRowView.setRatingCount((int) session.getRatingCount());
    }

    /**
     * The values are written straight onto the built fragment instance after the base build.
     */
    public static class Builder extends BaseFragment.CoreBuilder<Builder, AgendaDetailToolbarFragment> {
        private Session session;
        private String timezone;
        private long eventId;

        @Override
        protected Class<AgendaDetailToolbarFragment> initClass() {
            return AgendaDetailToolbarFragment.class;
        }

        public Builder session(Session session) {
            this.session = session;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        @Override
        public AgendaDetailToolbarFragment build() {
            final AgendaDetailToolbarFragment fragment = super.build();
            fragment.session = session;
            fragment.timezone = timezone;
            fragment.eventId = eventId;
            return fragment;
        }
    }
}
