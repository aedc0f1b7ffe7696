/*
 * One-on-one call screen built on the base video chat fragment. Its presenter comes from field
 * injection through the home controller's video chat subcomponent, and joining sends the video
 * chat id. The "chat" internal page asks the presenter to open messages for the conversation.
 * openMessages shows the message list in the outer call container, starting from a minimum
 * creation time. The grid is a VideoChatGridFragment carrying the meeting configuration, and
 * Builder values are copied onto the fragment after the base build.
 */
package com.zalviren.carbon.view.videochat.oneonone

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatModule
import com.zalviren.carbon.view.home.HomeActivity
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment
import com.zalviren.carbon.view.videochat.base.BaseVideoChatFragment
import com.zalviren.carbon.view.videochat.base.grid.BaseVideoChatGridFragment
import com.zalviren.carbon.view.videochat.base.grid.VideoChatGridFragment
import javax.inject.Inject

class OneOnOneVideoChatFragment : BaseVideoChatFragment<OneOnOneVideoChatFragmentView, OneOnOneVideoChatPresenter>(),
        OneOnOneVideoChatFragmentView {

    @Inject
    lateinit var presenterOneOnOneVideoChat: OneOnOneVideoChatPresenter

    override var conversationId: String = ""
    /**
     * Stays -1 when the builder was given no id.
     */
    private var videoChatId: Long = -1

    override fun initDagger() {
        super.initDagger()
        // initPresenter returns the injected lateinit field, so reading it before this injection
        // has run throws.
        HomeActivity.getHomeControllerComponent().createVideoChatSubComponent(VideoChatModule()).inject(this)
    }

    override fun initPresenter(): OneOnOneVideoChatPresenter = presenterOneOnOneVideoChat

    override fun initBaseView(): OneOnOneVideoChatFragmentView = this

    override fun joinVideoChat() {
        presenter.joinVideoChat(videoChatId)
    }

    override fun openMessages(minCreatedAt: Long) {
        // The message list is placed in frame_video_chat_outer and receives the conversation id
        // and minCreatedAt.
        openFragment(MessageListToolbarFragment.Builder()
                .conversationId(conversationId)
                .minCreatedAt(minCreatedAt)
                .parentBaseContainerId(R.id.frame_video_chat_outer)
                .build())
    }

    override fun initInternalPageForOpening(pageObserverType: String) {
        // Only "chat" opens anything here; other page types are ignored.
        if ("chat" == pageObserverType) {
            presenter.executeMessagesOpening(conversationId)
        }
    }

    override fun buildGridFragment(meetingConfiguration: MeetingSessionConfiguration): BaseVideoChatGridFragment<*> =
            VideoChatGridFragment.Builder().meetingSessionConfiguration(meetingConfiguration).build()

    class Builder : BaseVideoChatFragment.Builder<OneOnOneVideoChatFragment>() {
        private var videoChatId: Long = -1
        private var conversationId: String = ""

        fun videoChatId(videoChatId: Long) = apply { this.videoChatId = videoChatId }

        fun conversationId(conversationId: String) = apply { this.conversationId = conversationId }

        override fun initClass(): Class<OneOnOneVideoChatFragment> = OneOnOneVideoChatFragment::class.java

        override fun build(): OneOnOneVideoChatFragment {
            val fragment = super.build()
            fragment.videoChatId = videoChatId
            fragment.conversationId = conversationId
            return fragment
        }
    }
}
