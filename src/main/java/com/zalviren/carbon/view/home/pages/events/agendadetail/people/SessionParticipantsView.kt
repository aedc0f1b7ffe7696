/*
 * Declares the view for a session's paginated attendee list, holding Attendee items.
 */
package com.zalviren.carbon.view.home.pages.events.agendadetail.people

import com.zalviren.carbon.model.entity.Attendee
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListView

interface SessionParticipantsView: BasePaginatedAttendeeListView<Attendee>
