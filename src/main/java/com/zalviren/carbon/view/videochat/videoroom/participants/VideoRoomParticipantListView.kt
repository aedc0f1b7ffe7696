/*
 * Declares what the video room participant list screen offers beyond the shared attendee list:
 * participant count text, last list, list updates.
 */
package com.zalviren.carbon.view.videochat.videoroom.participants

import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListView

interface VideoRoomParticipantListView : BaseAttendeeListView<AttendeeItem> {

    fun setParticipantCountText()

    fun getLastList(): List<AttendeeItem>

    fun updateParticipantList(participantList: List<AttendeeItem>)
}
