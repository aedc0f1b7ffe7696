/*
 * Provides the base screen for a video call. When its view is created it starts joining through
 * the subclass, resets the control states and wires the leave and chat buttons. Once
 * addGridFragment is called, the grid fragment owns the session controls and the participant list.
 * The camera and microphone buttons are wired only after onSessionConnected and forward to that
 * grid, and the onVideo and onMicrophone callbacks update the buttons' selected state. Internal
 * pages open in an outer frame tracked by addedFragment, which a back press closes before it
 * offers to leave the call.
 */
package com.zalviren.carbon.view.videochat.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.zalviren.carbon.R
import com.zalviren.carbon.model.base.VideoChatGridOwner
import com.zalviren.carbon.model.entity.VideoChatParticipant
import com.zalviren.carbon.view.event.groupchat.GroupChatToolbarFragment
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment
import com.zalviren.carbon.view.videochat.base.grid.BaseVideoChatGridFragment
import com.drarerex.frame.provider.builder.AlertDialogBuilder
import com.drarerex.frame.provider.helper.FragmentHelper
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout

abstract class BaseVideoChatFragment<V : BaseVideoChatFragmentView, P : BaseVideoChatPresenter<V>> : BaseFragment<V, P>(), BaseVideoChatFragmentView, VideoChatGridOwner {

    @BindView(R.id.mslf_video_chat)
    internal lateinit var msflVideoChat: MultiStateFrameLayout

    @BindView(R.id.image_button_camera)
    internal lateinit var imageButtonCamera: ImageView

    @BindView(R.id.image_button_camera_toggle)
    internal lateinit var imageButtonCameraToggle: ImageView

    @BindView(R.id.image_button_microphone)
    internal lateinit var imageButtonMicrophone: ImageView

    @BindView(R.id.text_button_leave)
    internal lateinit var textButtonLeave: TextView

    @BindView(R.id.text_title)
    internal lateinit var textTitle: TextView

    @BindView(R.id.image_button_chat)
    internal lateinit var imageButtonChat: ImageView

    @BindView(R.id.view_notification_chat)
    internal lateinit var viewNotificationChat: View

    /**
     * Holds the overlay page now shown in the outer frame, or null when there is none;
     * onBackPressed uses it to choose between closing the page and showing the leave dialog.
     */
    private var addedFragment: BaseFragment<*, *>? = null
    /**
     * Stays null until addGridFragment runs, so the participant list and the toggle clicks must
     * cope with there being no grid.
     */
    private var addedGridFragment: BaseVideoChatGridFragment<*>? = null

    protected abstract fun joinVideoChat()

    override fun initLayoutId(): Int = R.layout.fragment_video_chat

    override fun initMultiStateLayout(): MultiStateFrameLayout = msflVideoChat

    override fun initBackStackCountLimitOnBackPress(): Int = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        joinVideoChat()
        initViewStates()
        // The camera and microphone toggles are not wired here but in onSessionConnected, so
        // before that pressing them does nothing.
        initButtonClicks()
    }

    private fun initViewStates() {
        imageButtonCamera.isSelected = false
        imageButtonMicrophone.isSelected = false
    }

    private fun showLeaveDialog() {
        dialogManager.showDialog(AlertDialogBuilder()
                .setTitle(R.string.video_chat_leave_dialog_title)
                .setMessage(R.string.video_chat_leave_dialog_message)
                .setPositiveText(R.string.video_chat_leave)
                .setNegativeText(R.string.video_chat_leave_dialog_cancel)
                .setPositiveListener { dialog, _ ->
                    dialog.dismiss()
                    // Confirming finishes the whole hosting activity, not only this fragment.
                    baseActivity.finishActivity()
                }
                .setNegativeListener { dialog, _ ->
                    dialog.dismiss()
                })
    }

    protected open fun initButtonClicks() {
        textButtonLeave.setOnClickListener { showLeaveDialog() }

        imageButtonChat.setOnClickListener {
            presenter.executeInternalPageOpening("chat")
        }
    }

    override fun addGridFragment(meetingSessionConfiguration: MeetingSessionConfiguration) {
        // Locks the same monitor as the @Synchronized methods, so replacing the grid cannot
        // interleave with openFragment, openInternalPage or updateButtonBadge.
        synchronized(this) {
            addedGridFragment = buildGridFragment(meetingSessionConfiguration)
            replaceFragment(initGridContainerId(), addedGridFragment)
        }
    }

    override fun onParticipantListUpdated() {
    }

    protected val participants: List<VideoChatParticipant> get() =
            addedGridFragment?.participants ?: emptyList()

    /**
     * Keeps the first participant for each distinct user, in list order: A(user1), B(user2),
     * C(user1) gives [A, B]. A null user counts as one key, so all participants without a user
     * collapse to the first of them.
     */
    protected fun getUniqueParticipants(): List<VideoChatParticipant> {
        val uniqueUsers = HashSet<Any?>()
        val uniqueParticipants = ArrayList<VideoChatParticipant>()

        participants.forEach {
            if(uniqueUsers.add(it.user)) {
                uniqueParticipants.add(it)
            }
        }

        return uniqueParticipants
    }

    override fun onSessionConnected() {
        initToggleClicks()
    }

    /**
     * If the grid has not been added yet, each click does nothing because of the safe call.
     */
    protected open fun initToggleClicks() {
        imageButtonCamera.setOnClickListener {
            addedGridFragment?.toggleVideoSending()
        }

        imageButtonCameraToggle.setOnClickListener {
            addedGridFragment?.toggleCamera()
        }

        imageButtonMicrophone.setOnClickListener {
            addedGridFragment?.toggleMicrophone()
        }
    }

    @Synchronized
    protected fun openFragment(fragment: BaseFragment<*, *>?) {
        // A null fragment is ignored; otherwise it replaces any previous overlay, and
        // addedFragment then points to the newest one.
        fragment?.let {
            addedFragment = it
            replaceFragment(R.id.frame_video_chat_outer, it)
        }
    }

    @Synchronized
    override fun openInternalPage(pageObserverType: String) {
        // Stops listening for this page type and hides its badge before the subclass builds the
        // page, so no badge shows for a page that is already open.
        presenter.removeListenerRegistration(pageObserverType)
        updateButtonBadge(pageObserverType, false)
        initInternalPageForOpening(pageObserverType)
    }

    abstract fun initInternalPageForOpening(pageObserverType: String)

    abstract fun buildGridFragment(meetingConfiguration: MeetingSessionConfiguration): BaseVideoChatGridFragment<*>

    open fun initGridContainerId(): Int = R.id.frame_video_chat_container

    /**
     * Back closes the overlay page when FragmentHelper.handleBackPressed returns false for it, does nothing when
     * it returns true, and asks before leaving when there is no overlay. Always returns true, so
     * the press is consumed here.
     */
    override fun onBackPressed(): Boolean {
        Logger.debug(TAG, "onBackPressed() called")
        addedFragment?.also { inputFragment ->
            if (!FragmentHelper.handleBackPressed(inputFragment)) {
                inputFragment.removeSelf()
                addedFragment = null

                // Closing a chat page restarts the "chat" badge observation that openInternalPage
                // stopped.
                if(inputFragment is MessageListToolbarFragment ||
                        inputFragment is GroupChatToolbarFragment) {
                    presenter.startBadgeUpdateObservation("chat")
                }
            }
        } ?: showLeaveDialog()

        return true
    }

    override fun onVideoStarted() {
        imageButtonCameraToggle.visibility = View.VISIBLE
        imageButtonCamera.isSelected = true
    }

    override fun onVideoStopped() {
        // INVISIBLE rather than GONE keeps the camera-switch button's space, so the control row
        // does not shift while video is off.
        imageButtonCameraToggle.visibility = View.INVISIBLE
        imageButtonCamera.isSelected = false
    }

    override fun onMicrophoneEnabled() {
        imageButtonMicrophone.isSelected = true
    }

    override fun onMicrophoneDisabled() {
        imageButtonMicrophone.isSelected = false
    }

    @Synchronized
    override fun updateButtonBadge(pageObserverType: String, show: Boolean) {
        // Only "chat" maps to a badge view; for any other type the expression is null and the safe
        // call skips the assignment.
        when (pageObserverType) {
            "chat" -> viewNotificationChat
            else -> null
        }?.visibility = if (show) View.VISIBLE else View.GONE
    }

    abstract class Builder<T : BaseVideoChatFragment<*, *>> : BaseFragment.CoreBuilder<Builder<T>, T>()
}
