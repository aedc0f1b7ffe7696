/*
 * Nest activity for calls; its builder picks the inner fragment at start time. A videoChatType of
 * "videoRoom" yields a video room fragment built from the event id and room. Any other type, null
 * included, yields a one-on-one fragment built from the chat id and conversation id. Values that
 * were never set keep their defaults: null, -1 or an empty string.
 */
package com.zalviren.carbon.view.videochat

import android.content.Context
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.view.videochat.oneonone.OneOnOneVideoChatFragment
import com.zalviren.carbon.view.videochat.videoroom.VideoRoomVideoChatFragment
import com.drarerex.frame.view.activity.nest.NestActivity

class VideoChatNestActivity : NestActivity() {

    class Builder : NestActivity.Builder() {
        private var eventId: Long? = null
        private var videoRoom: VideoRoom? = null
        private var videoChatType: String? = null
        private var videoChatId: Long = -1
        private var conversationId: String = ""

        fun eventId(eventId: Long?) = apply { this.eventId = eventId }

        fun videoRoom(videoRoom: VideoRoom?) = apply { this.videoRoom = videoRoom }

        fun videoChatType(videoChatType: String) = apply { this.videoChatType = videoChatType }

        fun videoChatId(videoChatId: Long) = apply { this.videoChatId = videoChatId }

        fun conversationId(conversationId: String) = apply { this.conversationId = conversationId }

        override fun start(context: Context) {
            // The chosen fragment is set before super.start, so the base builder already holds it
            // when its start runs.
            setFragment(if ("videoRoom" == videoChatType) {
                VideoRoomVideoChatFragment.Builder().eventId(eventId).videoRoom(videoRoom).build()
            } else {
                OneOnOneVideoChatFragment.Builder().videoChatId(videoChatId).conversationId(conversationId).build()
            })
            super.start(context)
        }
    }
}
