package com.zalviren.carbon.view.videochat.base.grid

import androidx.annotation.StringRes

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglVideoRenderView
import com.zalviren.carbon.model.entity.VideoChatParticipant
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.list.BaseListFragmentView

interface BaseVideoChatGridFragmentView<T : EglVideoRenderView?> : BaseListFragmentView<VideoChatParticipant> {
    fun initVideoChat(audioVideo: AudioVideoFacade)

    fun isActive(): Boolean

    fun getViewState(): Int
    fun runOnMainThread(runnable: Runnable)

    fun onSessionConnected()

    /**
     * On microphone enabled from user
     */
    fun onMicrophoneEnabled()

    /**
     * On microphone disabled from user
     */
    fun onMicrophoneDisabled()

    fun onVideoStarted()

    /**
     * On video chat stopped
     */
    fun onVideoStopped()

    /**
     * On chat participant list updated
     */
    fun onParticipantListUpdated()

    /**
     * On chat participant highlighted
     *
     * @param participant video chat participant
     */
    fun onParticipantHighlighted(participant: VideoChatParticipant)

    /**
     * Updates other users tiles
     */
    fun onParticipantUpdated(
        audioVideo: AudioVideoFacade, participant: VideoChatParticipant,
        participantList: ArrayList<VideoChatParticipant?>, isRemoved: Boolean = false
    )

    fun checkVideoPermission()

    fun checkAudioPermission()

    fun toggleCamera()

    fun toggleMicrophone()

    fun notifyAdapter()

    fun updateItem(item: VideoChatParticipant, silently: Boolean): Boolean

    /**
     * Current fragment activity
     * @return fragment activity
     */
    fun getBaseActivity(): BaseActivity<*, *>

    fun updateItem(item: VideoChatParticipant): Boolean

    fun insertItem(position: Int, item: VideoChatParticipant): Boolean

    /**
     * Current fragment
     *
     * @return fragment
     */
    fun getSelf(): BaseFragment<*, *>
    fun fillItemList(items: ArrayList<VideoChatParticipant>, clear: Boolean)

    fun toggleVideoSending()

    fun onBackPressed(): Boolean

    override fun onRetry()

    /**
     * On first data loading state
     */
    override fun onLoadState()

    /**
     * On more data loading state
     */
    override fun onLoadMoreState()

    /**
     * On content data state
     */
    override fun onContentState()

    /**
     * On error state
     */
    fun onErrorState()

    /**
     * On error data state when data not present
     *
     * @param errorText error text
     */
    fun onErrorState(errorText: String?)

    /**
     * On no data available state
     */
    fun onNoDataState()

    /**
     * On no data available state with custom text message
     *
     * @param noDataText text message
     */
    fun onNoDataState(noDataText: String?)

    fun addItemList(position: Int, items: ArrayList<VideoChatParticipant>, notifyState: Boolean)

    fun addItemList(position: Int, items: ArrayList<VideoChatParticipant>)

    override fun onResumeOnReturn()

    override fun setMenuVisibility(visible: Boolean)

    override fun initBackStackCountLimitOnBackPress(): Int

    override fun activityBackPress()

    /**
     * Show confirm dialog
     *
     * @param messageId info message
     * @param callback  info dialog positive button callback
     */
    override fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int, callback: OnAsyncSetter<Int?>?)

    /**
     * Detecting if view is inserted into State view or is insider another view
     *
     * @return true if is insider, false is not
     */
    override fun isInsider(): Boolean

    /**
     * Sets multi state frame layout state
     *
     * @param state layout state
     */
    fun setMultiStateFrameLayoutState(state: Int)

    /**
     * Gets item count
     */
    fun getItemCount(): Int

    /**
     * Shows error snackbar with given text
     *
     * @param text  text to show
     * @param error error or not
     */
    fun showSnackbarError(text: String, error: Boolean)

    val participants: List<VideoChatParticipant?>
    fun addItemList(items: ArrayList<VideoChatParticipant>, notifyState: Boolean)
    override fun addItemList(items: ArrayList<VideoChatParticipant>)
    override fun fillItemList(items: ArrayList<VideoChatParticipant>)
    fun addItemListToStart(items: ArrayList<VideoChatParticipant>)
    fun addItemListToStart(items: ArrayList<VideoChatParticipant>, notifyState: Boolean)

    /**
     * Shows confirm dialog with string text message
     *
     * @param message string text
     */
    fun showInfoDialog(message: String?)

    /**
     * Shows confirm dialog with string resource message
     *
     * @param messageId string resource
     */
    fun showInfoDialog(@StringRes messageId: Int)

    /**
     * Shows confirm dialog with string resource message
     *
     * @param messageId string resource
     */
    fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int)

    /**
     * Shows confirm dialog with string text title and message
     *
     * @param title   string text title
     * @param message string text
     */
    fun showInfoDialog(title: String?, message: String?)

    /**
     * Shows confirm dialog with string text title and message with confirm button callback listener
     *
     * @param title    string text title
     * @param message  string text
     * @param callback info dialog positive button callback
     */
    fun showInfoDialog(title: String?, message: String?, callback: OnAsyncSetter<Int?>?)

    /**
     * Shows error dialog
     *
     * @param message string message
     */
    fun showErrorDialog(message: String?)

    /**
     * Shows confirm dialog with string text message and confirm button callback listener
     *
     * @param message  string text
     * @param callback info dialog positive button callback
     */
    fun showErrorDialog(message: String?, callback: OnAsyncSetter<Int?>?)

    /**
     * Shows error dialog with string resource message
     *
     * @param messageId string resource
     */
    fun showErrorDialog(@StringRes messageId: Int)

    /**
     * Shows confirm dialog with string text message and confirm button callback listener
     *
     * @param messageId  string resource
     * @param callback info dialog positive button callback
     */
    fun showErrorDialog(@StringRes messageId: Int, callback: OnAsyncSetter<Int?>?)

    /**
     * Shows regular snackbar with string text message
     *
     * @param message string text
     */
    fun showSnackbar(message: String?)

    /**
     * Shows regular snackbar with string resource message
     *
     * @param messageId string resource
     */
    fun showSnackbar(@StringRes messageId: Int)

    /**
     * Shows error snackbar with string text message
     *
     * @param message string text
     */
    override fun showSnackbarError(message: String?)

    /**
     * Shows toast with string text message
     *
     * @param message string text
     */
    fun showToast(message: String?)

    /**
     * Shows toast with string resource message
     *
     * @param messageId string resource
     */
    fun showToast(@StringRes messageId: Int)

    /**
     * Shows error snackbar with string resource message
     *
     * @param messageId string resource
     */
    fun showSnackbarError(@StringRes messageId: Int)
}
