/*
 * Declares no members of its own; a paginated attendee-list view is just a BaseAttendeeListView
 * for the given AttendeeItem subtype.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.paginated

import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListView

interface BasePaginatedAttendeeListView<AttendeeType : AttendeeItem> : BaseAttendeeListView<AttendeeType>
