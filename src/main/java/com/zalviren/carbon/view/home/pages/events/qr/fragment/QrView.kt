/*
 * Defines the contract the QR presenter uses to drive its fragment. Only fillQr is specific to the
 * QR screen. The other members re-declare base fragment and toolbar view members, some with
 * override, so the presenter can reach state changes, dialogs, snackbars, toasts and navigation
 * through this one type.
 */
package com.zalviren.carbon.view.home.pages.events.qr.fragment

import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView

interface QrView : BaseToolbarFragmentView {

    /**
     * Lets presenter code hand UI work back to the main thread before it touches views.
     */
    fun runOnMainThread(runnable: Runnable)

    fun getBaseActivity(): BaseActivity<*, *>

    /**
     * The QR fragment puts this drawable on the QR image as its background, and the export action
     * captures that image.
     */
    fun fillQr(qrDrawable: Drawable)

    override fun activityBackPress()

    fun getSelf(): BaseFragment<*, *>

    /**
     * The state is an Int, the same kind of value setMultiStateFrameLayoutState takes.
     */
    fun getViewState(): Int

    override fun initBackStackCountLimitOnBackPress(): Int

    fun isActive(): Boolean

    override fun isInsider(): Boolean

    fun onBackPressed(): Boolean

    override fun onContentState()

    fun onErrorState()

    fun onErrorState(message: String)

    override fun onLoadMoreState()

    override fun onLoadState()

    fun onNavigationClick()

    fun onNoDataState()

    fun onNoDataState(message: String)

    override fun onResumeOnReturn()

    override fun onRetry()

    override fun setMenuVisibility(menuVisible: Boolean)

    fun setMultiStateFrameLayoutState(state: Int)

    /**
     * Each dialog, snackbar and toast has two overloads, one taking a string resource id and one
     * taking a ready string; the listener variants report an Int back through OnAsyncSetter.
     */
    fun showErrorDialog(@StringRes messageResId: Int)

    fun showErrorDialog(@StringRes messageResId: Int, listener: OnAsyncSetter<Int>)

    fun showErrorDialog(message: String)

    fun showErrorDialog(message: String, listener: OnAsyncSetter<Int>)

    fun showInfoDialog(@StringRes messageResId: Int)

    fun showInfoDialog(@StringRes titleResId: Int, @StringRes messageResId: Int)

    override fun showInfoDialog(@StringRes titleResId: Int, @StringRes messageResId: Int, listener: OnAsyncSetter<Int>)

    fun showInfoDialog(message: String)

    fun showInfoDialog(title: String, message: String)

    fun showInfoDialog(title: String, message: String, listener: OnAsyncSetter<Int>)

    fun showSnackbar(@StringRes messageResId: Int)

    fun showSnackbar(message: String)

    fun showSnackbarError(@StringRes messageResId: Int)

    override fun showSnackbarError(message: String)

    fun showSnackbarError(message: String, flag: Boolean)

    fun showToast(@StringRes messageResId: Int)

    fun showToast(message: String)
}
