/*
 * Video room call screen bound to an event and a room handed in by its builder. Joining requires
 * both; if either is missing, it shows an error and finishes the hosting activity. Otherwise it
 * shows the room name and joins through the presenter. Each participant list change triggers a
 * refetch of the room, and updateVideoRoomDetails stores the new room, retitles the screen and
 * posts the participant list. A "chat" or "participants" page request opens the room's group chat
 * or its participant list, and nothing opens while the room is null.
 */
package com.zalviren.carbon.view.videochat.videoroom

import android.view.View
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatModule
import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.view.event.groupchat.GroupChatToolbarFragment
import com.zalviren.carbon.view.home.HomeActivity
import com.zalviren.carbon.view.videochat.base.BaseVideoChatFragment
import com.zalviren.carbon.view.videochat.base.grid.BaseVideoChatGridFragment
import com.zalviren.carbon.view.videochat.base.grid.VideoChatGridFragment
import com.zalviren.carbon.view.videochat.videoroom.participants.VideoRoomParticipantListToolbarFragment
import javax.inject.Inject

class VideoRoomVideoChatFragment : BaseVideoChatFragment<VideoRoomVideoChatFragmentView, VideoRoomVideoChatPresenter>(),
        VideoRoomVideoChatFragmentView {

    @Inject
    lateinit var presenterVideoRoomVideoChat: VideoRoomVideoChatPresenter

    override var eventId: Long? = null
    private var videoRoom: VideoRoom? = null

    /**
     * Follows the current room, so it changes after updateVideoRoomDetails and is null when there
     * is no room.
     */
    override val videoRoomId: Long? get() = videoRoom?.id

    override fun initDagger() {
        super.initDagger()
        HomeActivity.getHomeControllerComponent().createVideoChatSubComponent(VideoChatModule()).inject(this)
    }

    override fun initPresenter(): VideoRoomVideoChatPresenter = presenterVideoRoomVideoChat

    override fun initBaseView(): VideoRoomVideoChatFragmentView = this

    override fun joinVideoChat() {
        // Copied to locals so the null checks also let them be used as non-null values below.
        val eventId = eventId
        val videoRoom = videoRoom
        if (eventId == null || videoRoom == null) {
            showSnackbarError(R.string.please_try_again)
            baseActivity.finishActivity()
            return
        }
        textTitle.text = videoRoom.name
        // Joins with the event id, the room's component id, the room id and a true flag.
        presenter.joinVideoChat(eventId, videoRoom.componentId, videoRoom.id, true)
    }

    override fun initButtonClicks() {
        super.initButtonClicks()
        // The participants button feeds the same page path as the other internal pages. When the
        // fragment has no view yet, no listener is set.
        view?.findViewById<View>(R.id.image_button_participants)?.setOnClickListener { initInternalPageForOpening("participants") }
    }

    override fun onParticipantListUpdated() {
        // A refetch needs both an event id and a room; if either is null the update is dropped.
        val eventId = eventId ?: return
        videoRoom?.let { presenter.fetchVideoRoom(eventId, it.componentId, it.id) }
    }

    override fun updateVideoRoomDetails(videoRoom: VideoRoom) {
        // Replacing the stored room means later page openings use this room's participant list.
        this.videoRoom = videoRoom
        textTitle.text = videoRoom.name
        // Sent as a new list rather than the room's own collection.
        presenter.postParticipantListUpdateEvent(ArrayList<AttendeeItem>(videoRoom.participants))
    }

    override fun initInternalPageForOpening(pageObserverType: String) {
        val videoRoom = videoRoom ?: return
        // Opens either the group chat, with the room's component id, id and name, or the
        // participant list, built from a copy of the room's participants with 0 as the event id
        // when none is set.
        when (pageObserverType) {
            "chat" -> openFragment(GroupChatToolbarFragment.Builder()
                    .componentId(videoRoom.componentId)
                    .videoRoomId(videoRoom.id)
                    .videoRoomName(videoRoom.name)
                    .build())
            "participants" -> openFragment(VideoRoomParticipantListToolbarFragment.Builder()
                    .attendeeList(ArrayList<AttendeeItem>(videoRoom.participants))
                    .eventId(eventId ?: 0)
                    // A connection's detail takes the call's place in the nest.
                    .parentBaseContainerId(R.id.msfl_nest)
                    .build())
        }
    }

    override fun buildGridFragment(meetingConfiguration: MeetingSessionConfiguration): BaseVideoChatGridFragment<*> =
            VideoChatGridFragment.Builder().meetingSessionConfiguration(meetingConfiguration).build()

    class Builder : BaseVideoChatFragment.Builder<VideoRoomVideoChatFragment>() {
        private var eventId: Long? = null
        private var videoRoom: VideoRoom? = null

        fun eventId(eventId: Long?) = apply { this.eventId = eventId }

        fun videoRoom(videoRoom: VideoRoom?) = apply { this.videoRoom = videoRoom }

        override fun initClass(): Class<VideoRoomVideoChatFragment> = VideoRoomVideoChatFragment::class.java

        override fun build(): VideoRoomVideoChatFragment {
            val fragment = super.build()
            // Copied onto the instance after super.build. A missing value stays null, which makes
            // joinVideoChat finish the activity.
            fragment.eventId = eventId
            fragment.videoRoom = videoRoom
            return fragment
        }
    }
}
