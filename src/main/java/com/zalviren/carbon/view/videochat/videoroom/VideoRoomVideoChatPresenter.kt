/*
 * Presenter contract for a video room chat. It joins a room, fetches the room by event, component
 * and room id, and publishes a list of participants.
 */
package com.zalviren.carbon.view.videochat.videoroom

import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.view.videochat.base.BaseVideoChatPresenter

interface VideoRoomVideoChatPresenter : BaseVideoChatPresenter<VideoRoomVideoChatFragmentView> {

    fun joinVideoChat(eventId: Long, componentId: Long, videoRoomId: Long, shouldFetchVideoRoomAgain: Boolean)

    fun fetchVideoRoom(eventId: Long, componentId: Long, videoRoomId: Long)

    fun postParticipantListUpdateEvent(participantList: ArrayList<AttendeeItem>)
}
