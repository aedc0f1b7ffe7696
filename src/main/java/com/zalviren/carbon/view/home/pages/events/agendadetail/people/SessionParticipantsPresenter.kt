/*
 * Declares the presenter for a session's paginated attendee list, with an entry point that takes
 * the event, component and session ids.
 */
package com.zalviren.carbon.view.home.pages.events.agendadetail.people

import com.zalviren.carbon.model.entity.Attendee
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListPresenter

interface SessionParticipantsPresenter : BasePaginatedAttendeeListPresenter<Attendee, SessionParticipantsView> {
    fun executeAttendeeList(eventId: Long, componentId: Long, sessionId: Long)
}
