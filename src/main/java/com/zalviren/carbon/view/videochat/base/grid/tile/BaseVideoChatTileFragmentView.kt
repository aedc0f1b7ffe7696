package com.zalviren.carbon.view.videochat.base.grid.tile

import androidx.annotation.StringRes

import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.BaseFragmentView

interface BaseVideoChatTileFragmentView : BaseFragmentView {
    fun isActive(): Boolean

    fun getViewState(): Int
    fun runOnMainThread(runnable: Runnable)
    fun onBackPressed(): Boolean
    override fun initBackStackCountLimitOnBackPress(): Int

    /**
     * Called on backPress
     */
    override fun activityBackPress()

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

    override fun onResumeOnReturn()

    override fun onRetry()

    override fun setMenuVisibility(visible: Boolean)

    override fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int, callback: OnAsyncSetter<Int?>?)

    /**
     * Current fragment activity
     * @return fragment activity
     */
    fun getBaseActivity(): BaseActivity<*, *>

    /**
     * Checks if parent fragment is insider state fragment or added to container
     *
     * @return is insider view or not
     */
    override fun isInsider(): Boolean

    /**
     * Sets multi state frame layout state
     *
     * @param state layout state
     */
    fun setMultiStateFrameLayoutState(state: Int)

    /**
     * Shows error snackbar with given text
     *
     * @param text  text to show
     * @param error error or not
     */
    fun showSnackbarError(text: String?, error: Boolean)

    /**
     * Current fragment
     *
     * @return fragment
     */
    fun getSelf(): BaseFragment<*, *>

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
