/*
 * Video call grid that joins a meeting from a configuration handed in before its view exists, and
 * mirrors the meeting's attendees in a two-column RecyclerView. On view creation it builds a
 * DefaultMeetingSession, registers itself as audio-video, realtime and video tile observer, and
 * starts audio and remote video; onDestroyView undoes all of this. Attendee events add or remove
 * list items, while mute and tile events update the matching item and refresh its row. The adapter
 * binds a row's render view whenever the item has a tile id. The video and microphone toggles keep
 * local flags and report each change to the parent fragment when it implements VideoChatGridOwner.
 */
package com.zalviren.carbon.view.videochat.base.grid

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglVideoRenderView
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.zalviren.carbon.R
import com.zalviren.carbon.model.base.VideoChatGridOwner
import com.zalviren.carbon.model.entity.VideoChatParticipant
import com.drarerex.frame.view.fragment.list.BaseListFragment
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter

abstract class BaseVideoChatGridFragment<T : EglVideoRenderView?> :
        BaseListFragment<VideoChatParticipant, RecyclerView, VideoChatGridAdapter, BaseVideoChatGridFragmentView<T>, BaseListFragmentPresenter<BaseVideoChatGridFragmentView<T>>>(),
        BaseVideoChatGridFragmentView<T>, AudioVideoObserver, RealtimeObserver, VideoTileObserver {

    @BindView(R.id.recycler_video_chat_grid)
    lateinit var recyclerVideoChatGrid: RecyclerView

    /**
     * Set by the builder on the new instance; while it is null, checkAudioPermission creates no
     * session.
     */
    protected var meetingSessionConfiguration: MeetingSessionConfiguration? = null
    /**
     * Null before initVideoChat and after onDestroyView. Every use goes through a null check, so
     * toggles and SDK events in those windows do nothing.
     */
    private var audioVideo: AudioVideoFacade? = null
    /**
     * Both flags start false, meaning no local video and an unmuted microphone. They change only
     * through the toggle methods below.
     */
    private var isVideoSending = false
    private var isMicrophoneMuted = false

    /**
     * Looked up on every access. It is null, and the callbacks are dropped, when there is no
     * parent fragment or the parent does not implement VideoChatGridOwner.
     */
    private val owner: VideoChatGridOwner? get() = parentFragment as? VideoChatGridOwner

    override fun initLayoutId(): Int = R.layout.fragment_video_chat_grid

    /**
     * No presenter; this fragment drives its own list from the meeting callbacks.
     */
    override fun initPresenter(): BaseListFragmentPresenter<BaseVideoChatGridFragmentView<T>>? = null

    override fun initBaseView(): BaseVideoChatGridFragmentView<T> = this

    override fun initRecyclerView(): RecyclerView = recyclerVideoChatGrid

    override fun initLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(context, 2)

    /**
     * A row gets video only when its participant has a tile id and a session is active; otherwise
     * the render view is left unbound.
     */
    override fun initRecyclerAdapter(): VideoChatGridAdapter = VideoChatGridAdapter { participant, renderView ->
        participant.tileId?.let { audioVideo?.bindVideoView(renderView, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkAudioPermission()
    }

    override fun onDestroyView() {
        audioVideo?.run {
            removeAudioVideoObserver(this@BaseVideoChatGridFragment)
            removeRealtimeObserver(this@BaseVideoChatGridFragment)
            removeVideoTileObserver(this@BaseVideoChatGridFragment)
            stop()
        }
        audioVideo = null
        // A call page that comes back joins again with a new grid; this one's session is over.
        meetingSessionConfiguration = null
        super.onDestroyView()
    }

    override fun checkAudioPermission() {
        // Each call creates a new meeting session from the configuration and hands its facade to
        // initVideoChat.
        meetingSessionConfiguration?.let { initVideoChat(DefaultMeetingSession(it, requireContext()).audioVideo) }
    }

    override fun checkVideoPermission() {
        audioVideo?.startLocalVideo()
        isVideoSending = true
        onVideoStarted()
    }

    override fun initVideoChat(audioVideo: AudioVideoFacade) {
        // The facade is stored before start because the attendee callbacks return early while it
        // is null.
        this.audioVideo = audioVideo
        audioVideo.addAudioVideoObserver(this)
        audioVideo.addRealtimeObserver(this)
        audioVideo.addVideoTileObserver(this)
        audioVideo.start()
        audioVideo.startRemoteVideo()
    }

    /**
     * Returned as a copy, so callers are unaffected by later inserts into or removals from the
     * adapter's list.
     */
    override val participants: List<VideoChatParticipant> get() = ArrayList(listadapter.itemList)

    override fun toggleVideoSending() {
        // isVideoSending decides the branch. When true, local video is stopped and the stop is
        // reported; when false, checkVideoPermission starts it.
        if (isVideoSending) {
            audioVideo?.stopLocalVideo()
            isVideoSending = false
            onVideoStopped()
        } else {
            checkVideoPermission()
        }
    }

    override fun toggleCamera() {
        audioVideo?.switchCamera()
    }

    override fun toggleMicrophone() {
        // The flag and the owner callback change only when the SDK's mute or unmute call returns
        // true; on false the state stays as it was.
        val audioVideo = audioVideo ?: return
        if (isMicrophoneMuted) {
            if (audioVideo.realtimeLocalUnmute()) {
                isMicrophoneMuted = false
                onMicrophoneEnabled()
            }
        } else if (audioVideo.realtimeLocalMute()) {
            isMicrophoneMuted = true
            onMicrophoneDisabled()
        }
    }

    // region owner callbacks
    override fun onSessionConnected() {
        owner?.onSessionConnected()
    }

    override fun onMicrophoneEnabled() {
        owner?.onMicrophoneEnabled()
    }

    override fun onMicrophoneDisabled() {
        owner?.onMicrophoneDisabled()
    }

    override fun onVideoStarted() {
        owner?.onVideoStarted()
    }

    override fun onVideoStopped() {
        owner?.onVideoStopped()
    }

    override fun onParticipantListUpdated() {
        owner?.onParticipantListUpdated()
    }

    override fun onParticipantHighlighted(participant: VideoChatParticipant) {
        // Refreshes the participant's row so the adapter rebinds its name and video tile.
        updateItem(participant)
    }

    override fun onParticipantUpdated(audioVideo: AudioVideoFacade, participant: VideoChatParticipant,
                                      participantList: ArrayList<VideoChatParticipant?>, isRemoved: Boolean) {
        // On removal, the tile's video view is unbound before the item leaves the list.
        // removeAttendees passes the instance it found in the list, so remove hits that item.
        if (isRemoved) {
            participant.tileId?.let { audioVideo.unbindVideoView(it) }
            listadapter.itemList.remove(participant)
            notifyAdapter()
        } else if (!updateItem(participant)) {
            insertItem(listadapter.itemCount, participant)
        }
        // The owner hears about the change after either branch.
        onParticipantListUpdated()
    }
    // endregion

    // region session events
    override fun onAudioSessionStarted(reconnecting: Boolean) {
        // After connecting, the owner receives the current microphone state, so its controls match
        // isMicrophoneMuted even when the mute was made earlier.
        onContentState()
        onSessionConnected()
        if (isMicrophoneMuted) onMicrophoneDisabled() else onMicrophoneEnabled()
    }

    override fun onAttendeesJoined(attendeeInfo: Array<AttendeeInfo>) {
        // Joins reported while no session is set are ignored.
        val audioVideo = audioVideo ?: return
        attendeeInfo.forEach {
            // Each attendee becomes a new participant built from its attendee id and external user
            // id, then goes through the update-or-append path.
            onParticipantUpdated(audioVideo, VideoChatParticipant(it.attendeeId, it.externalUserId), ArrayList(participants))
        }
    }

    override fun onAttendeesLeft(attendeeInfo: Array<AttendeeInfo>) {
        // Leaving and dropping are handled the same way: the matching item is removed.
        removeAttendees(attendeeInfo)
    }

    override fun onAttendeesDropped(attendeeInfo: Array<AttendeeInfo>) {
        removeAttendees(attendeeInfo)
    }

    override fun onAttendeesMuted(attendeeInfo: Array<AttendeeInfo>) {
        setMuted(attendeeInfo, true)
    }

    override fun onAttendeesUnmuted(attendeeInfo: Array<AttendeeInfo>) {
        setMuted(attendeeInfo, false)
    }

    override fun onVideoTileAdded(tileState: VideoTileState) {
        // Tiles whose attendee has no item in the list are ignored. Otherwise the stored tile id
        // lets the adapter bind the render view when the row refreshes.
        findParticipant(tileState.attendeeId)?.let {
            it.tileId = tileState.tileId
            onParticipantHighlighted(it)
        }
    }

    override fun onVideoTileRemoved(tileState: VideoTileState) {
        // The view is unbound before the tile id is cleared and the row refreshed, so the row
        // rebinds without video.
        audioVideo?.unbindVideoView(tileState.tileId)
        findParticipant(tileState.attendeeId)?.let {
            it.tileId = null
            onParticipantHighlighted(it)
        }
    }
    // endregion

    private fun findParticipant(attendeeId: String): VideoChatParticipant? =
            listadapter.itemList.firstOrNull { it.attendeeId == attendeeId }

    private fun removeAttendees(attendeeInfo: Array<AttendeeInfo>) {
        // Attendees with no matching item are skipped.
        val audioVideo = audioVideo ?: return
        attendeeInfo.forEach { info ->
            findParticipant(info.attendeeId)?.let { onParticipantUpdated(audioVideo, it, ArrayList(participants), true) }
        }
    }

    private fun setMuted(attendeeInfo: Array<AttendeeInfo>, isMuted: Boolean) {
        // No session is needed here; only each item's muted flag and its row change.
        attendeeInfo.forEach { info ->
            findParticipant(info.attendeeId)?.let {
                it.isMuted = isMuted
                onParticipantHighlighted(it)
            }
        }
    }
}
