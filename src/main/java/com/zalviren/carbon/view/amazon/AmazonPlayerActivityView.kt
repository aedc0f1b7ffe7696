/*
 * Declares the callbacks a player screen must offer its presenter: state switches for loading,
 * content, no data and error; dialogs, snackbars and toasts that take either string resources or
 * plain text; main-thread dispatch; and player-specific hooks for starting the stream, viewer
 * count, tool badges and internal pages.
 */
package com.zalviren.carbon.view.amazon

import androidx.annotation.StringRes

import com.zalviren.carbon.model.base.AttendeeInteractionItem
import com.zalviren.carbon.model.base.StreamItem
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.activity.BaseActivityView

interface AmazonPlayerActivityView : BaseActivityView {

    override fun getSelfActivity(): BaseActivity<*, *>

    fun getViewState(): Int

    fun isActive(): Boolean

    fun showErrorDialog(@StringRes messageId: Int)

    fun showErrorDialog(@StringRes messageId: Int, setter: OnAsyncSetter<Int>)

    fun showErrorDialog(message: String)

    fun showErrorDialog(message: String, setter: OnAsyncSetter<Int>)

    fun onNoDataState()

    fun onNoDataState(msg: String)

    fun onErrorState()

    fun onErrorState(msg: String?)

    override fun onLoadState()

    override fun onContentState()

    override fun onLoadMoreState()

    override fun onRetry()

    fun showInfoDialog(@StringRes titleId: Int)

    fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int)

    override fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int, setter: OnAsyncSetter<Int>)

    fun showInfoDialog(title: String)

    fun showInfoDialog(title: String, message: String)

    fun showInfoDialog(title: String, message: String, setter: OnAsyncSetter<Int>)

    override fun showSnackbarError(message: String?)

    fun showSnackbarError(message: String, actionBtn: Boolean)

    fun showSnackbar(message: String)

    fun showSnackbar(@StringRes messageId: Int)

    fun showSnackbarError(@StringRes messageId: Int)

    fun showToast(@StringRes messageId: Int)

    fun showToast(message: String)

    fun runOnMainThread(runnable: Runnable)

    fun setMultiStateFrameLayoutState(state: Int)

    fun initPlayer(streamItem: StreamItem)

    /**
     * Both parameters have defaults, so a caller can pass just a count, or nothing at all, which
     * gives -1 and false.
     */
    fun updateViewerCount(viewerCount: Long = -1, isViewerCountEnabled: Boolean = false)

    fun updateButtonBadge(playerObserveType: String, show: Boolean)

    fun updateToolsView(attendeeInteractionItem: AttendeeInteractionItem)

    /**
     * The session and live stream ids are nullable and may be null, while the component id is
     * always required.
     */
    fun openInternalPage(playerObserveType: String, componentId: Long, sessionId: Long?, liveStreamId: Long?)
}
