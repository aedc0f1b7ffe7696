/*
 * Extends the base video chat view with an event id and a room id, either of which may be null,
 * and a call that shows a VideoRoom.
 */
package com.zalviren.carbon.view.videochat.videoroom

import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.view.videochat.base.BaseVideoChatFragmentView

interface VideoRoomVideoChatFragmentView : BaseVideoChatFragmentView {

    val eventId: Long?

    val videoRoomId: Long?

    fun updateVideoRoomDetails(videoRoom: VideoRoom)
}
