/*
 * Ties the shared attendee-list presenter contract to AttendeeItem rows and the video room
 * participant list view, adding no members of its own.
 */
package com.zalviren.carbon.view.videochat.videoroom.participants

import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListPresenter

interface VideoRoomParticipantListPresenter : BaseAttendeeListPresenter<AttendeeItem, VideoRoomParticipantListView>
