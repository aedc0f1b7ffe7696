package com.zalviren.carbon.view.videochat.base

import androidx.annotation.StringRes

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.BaseFragmentView

/**
 * The base video chat fragment view interface, which contains common video chat view methods
 */
interface BaseVideoChatFragmentView : BaseFragmentView {

    /**
     * Check if current video chat is active
     *
     * @return true if active, false if not
     */
    fun isActive(): Boolean

    /**
     * Gets current video chat view state
     *
     * @return current state
     */
    fun getViewState(): Int

    /**
     * Opens internal page for the given observer type
     */
    fun openInternalPage(videoChatObserverType: String)

    /**
     * Updates button badge visibility for the given observer type
     */
    fun updateButtonBadge(videoChatObserverType: String, show: Boolean)

    fun runOnMainThread(runnable: Runnable)

    /**
     * Adds the grid fragment for the given meeting configuration
     */
    fun addGridFragment(meetingConfiguration: MeetingSessionConfiguration)

    /**
     * Current fragment activity
     * @return fragment activity
     */
    fun getBaseActivity(): BaseActivity<*, *>

    /**
     * Current fragment
     *
     * @return fragment
     */
    fun getSelf(): BaseFragment<*, *>

    fun onBackPressed(): Boolean

    override fun onResumeOnReturn()

    override fun onRetry()

    override fun initBackStackCountLimitOnBackPress(): Int

    /**
     * Called on backPress
     */
    override fun activityBackPress()

    /**
     * Show info confirm dialog
     *
     * @param messageId info message
     * @param callback  info dialog positive button callback
     */
    override fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int, callback: OnAsyncSetter<Int>?)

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
    fun onErrorState(errorText: String)

    /**
     * On no data available state
     */
    fun onNoDataState()

    /**
     * On no data available state with custom text message
     *
     * @param noDataText text message
     */
    fun onNoDataState(noDataText: String)

    /**
     * Sets menu visibility
     */
    override fun setMenuVisibility(visibility: Boolean)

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
     * Show snackbar on top of all views and with error view
     *
     * @param text  text to show
     * @param error should use error view
     */
    fun showSnackbarError(text: String, error: Boolean)

    /**
     * Shows alert dialog with title and text
     *
     * @param title   title to show
     * @param content text to show
     */
    fun showInfoDialog(title: String, content: String)

    /**
     * Shows confirm dialog with title, text and callback listener for button
     *
     * @param title    title to show
     * @param content  text to show
     * @param callback button click callback
     */
    fun showInfoDialog(title: String, content: String, callback: OnAsyncSetter<Int>?)

    /**
     * Shows error dialog with text message
     *
     * @param text text message
     */
    fun showErrorDialog(text: String)

    /**
     * Shows confirm dialog with text message and callback listener for button
     *
     * @param message  text message
     * @param callback button click callback
     */
    fun showErrorDialog(message: String, callback: OnAsyncSetter<Int>?)

    /**
     * Shows error dialog with text message
     *
     * @param messageId text message
     */
    fun showErrorDialog(@StringRes messageId: Int)

    /**
     * Shows confirm dialog with text message and callback listener for button
     *
     * @param messageId  text message
     * @param callback button click callback
     */
    fun showErrorDialog(@StringRes messageId: Int, callback: OnAsyncSetter<Int>?)

    /**
     * Shows a simple alert with given text message
     *
     * @param message text message
     */
    fun showInfoDialog(message: String)

    /**
     * Shows a simple alert with given string resource
     *
     * @param messageId string resource
     */
    fun showInfoDialog(@StringRes messageId: Int)

    /**
     * Shows a simple alert with given string resource and title id
     *
     * @param messageId string resource
     */
    fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int)

    /**
     * Shows an error snackbar with given text message
     *
     * @param message text message
     */
    override fun showSnackbarError(message: String)

    /**
     * Shows a regular snackbar with given text message
     *
     * @param message text message
     */
    fun showSnackbar(message: String)

    /**
     * Shows a regular snackbar with given string resource
     *
     * @param messageId string resource
     */
    fun showSnackbar(@StringRes messageId: Int)

    /**
     * Shows a toast with given text message
     *
     * @param message text message
     */
    fun showToast(message: String)

    /**
     * Shows a toast with given string resource
     *
     * @param messageId string resource
     */
    fun showToast(@StringRes messageId: Int)

    /**
     * Shows an error snackbar with given string resource
     *
     * @param messageId string resource
     */
    fun showSnackbarError(@StringRes messageId: Int)
}
