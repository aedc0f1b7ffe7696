/*
 * Reuses the base attendee list for one session. The Builder passes the subcomponent, component id
 * and session id; initDagger injects the presenter from that subcomponent, and onViewCreated asks
 * the presenter for the session's attendees. When the base reports the total count, the header
 * text is updated with it.
 */
package com.zalviren.carbon.view.home.pages.events.agendadetail.people;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailSubComponent;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.view.home.pages.events.attendeelist.adapter.AttendeeListAdapter;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListFragment;
import com.drarerex.frame.provider.helper.ResourceHelper;

import javax.inject.Inject;

/**
 * The participants of a session, page by page, under a join-count header.
 */
public class SessionParticipantsFragment extends BaseAttendeeListFragment<Attendee, AttendeeListAdapter, SessionParticipantsView, SessionParticipantsPresenter>
        implements SessionParticipantsView {

    @Inject
    protected SessionParticipantsPresenter sessionParticipantsPresenter;

    /**
     * Must be set by the Builder before initDagger runs, since initDagger injects from it and
     * initPresenter returns the injected presenter.
     */
    private AgendaDetailSubComponent agendaDetailSubComponent;
    private long componentId;
    private long sessionId;
    private TextView textCount;

    @Override
    protected void initDagger() {
        super.initDagger();
        agendaDetailSubComponent.inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_session_participants;
    }

    @Override
    protected SessionParticipantsPresenter initPresenter() {
        return sessionParticipantsPresenter;
    }

    @Override
    protected SessionParticipantsView initBaseView() {
        return this;
    }

    @Override
    protected AttendeeListAdapter initRecyclerAdapter() {
        // timezone and the two listeners come from the base class; the event-wide attendee list
        // uses the same adapter type.
        return new AttendeeListAdapter(timezone, itemClickListener, addClickListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up before the list request below is made.
        textCount = view.findViewById(R.id.text_participants_count);
        // eventId comes from the base class, while componentId and sessionId come from this
        // Builder.
        presenter.executeAttendeeList(eventId, componentId, sessionId);
    }

    @Override
    public void setTotalItemCount(long totalItemCount) {
        super.setTotalItemCount(totalItemCount);
        // The base records the count first; the header then shows the total formatted into the
        // count string.
        textCount.setText(ResourceHelper.getFormattedString(R.string.session_participants_count, totalItemCount));
    }

    /**
     * Adds the subcomponent and the two ids to the base attendee list Builder; build writes them
     * onto the fragment instance.
     */
    public static class Builder extends BaseAttendeeListFragment.Builder<Attendee, Builder, SessionParticipantsFragment> {
        private AgendaDetailSubComponent agendaDetailSubComponent;
        private long componentId;
        private long sessionId;

        @Override
        protected Class<SessionParticipantsFragment> initClass() {
            return SessionParticipantsFragment.class;
        }

        public Builder agendaDetailSubComponent(AgendaDetailSubComponent agendaDetailSubComponent) {
            this.agendaDetailSubComponent = agendaDetailSubComponent;
            return this;
        }

        public Builder componentId(long componentId) {
            this.componentId = componentId;
            return this;
        }

        public Builder sessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @Override
        public SessionParticipantsFragment build() {
            final SessionParticipantsFragment fragment = super.build();
            fragment.agendaDetailSubComponent = agendaDetailSubComponent;
            fragment.componentId = componentId;
            fragment.sessionId = sessionId;
            return fragment;
        }
    }
}
