/*
 * Concrete call grid using DefaultVideoRenderView; its builder stores the meeting configuration on
 * the built fragment.
 */
package com.zalviren.carbon.view.videochat.base.grid

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.DefaultVideoRenderView
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.drarerex.frame.view.fragment.BaseFragment

class VideoChatGridFragment : BaseVideoChatGridFragment<DefaultVideoRenderView>() {

    class Builder : BaseFragment.CoreBuilder<Builder, VideoChatGridFragment>() {
        private var meetingSessionConfiguration: MeetingSessionConfiguration? = null

        fun meetingSessionConfiguration(meetingSessionConfiguration: MeetingSessionConfiguration) =
                apply { this.meetingSessionConfiguration = meetingSessionConfiguration }

        override fun initClass(): Class<VideoChatGridFragment> = VideoChatGridFragment::class.java

        override fun build(): VideoChatGridFragment {
            val fragment = super.build()
            // Assigned after super.build and before the view is created, because
            // checkAudioPermission reads it on view creation. If no configuration was set on the
            // builder, null is copied and no session starts.
            fragment.meetingSessionConfiguration = meetingSessionConfiguration
            return fragment
        }
    }
}
