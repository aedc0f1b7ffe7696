/*
 * Marker interface with no members of its own: a paginated attendee-list presenter is a
 * BaseAttendeeListPresenter whose view must be a BaseAttendeeListView of the same attendee type.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.paginated

import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListPresenter
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListView

interface BasePaginatedAttendeeListPresenter<AttendeeType : AttendeeItem, AttendeeListViewType : BaseAttendeeListView<AttendeeType>> : BaseAttendeeListPresenter<AttendeeType, AttendeeListViewType>
