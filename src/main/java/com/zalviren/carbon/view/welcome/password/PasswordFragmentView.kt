/*
 * Lists what PasswordFragmentPresenter can call on PasswordFragment, which implements this
 * interface and returns itself from initBaseView. The calls cover access to the hosting activity
 * and fragment, view-state, error and no-data states, main-thread posting, and dialogs, snackbars
 * and toasts.
 */
package com.zalviren.carbon.view.welcome.password

import androidx.annotation.StringRes

import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView

/**
 * Holds no password-specific methods: field checks and the Next button stay inside the fragment,
 * which reaches the presenter only through executeFirebase.
 */
interface PasswordFragmentView : BaseToolbarFragmentView {

    fun getBaseActivity(): BaseActivity<*, *>

    fun getSelf(): BaseFragment<*, *>

    fun getViewState(): Int

    fun isActive(): Boolean

    fun onBackPressed(): Boolean

    fun onErrorState(message: String)

    fun onErrorState()

    fun onNoDataState(message: String)

    fun onNoDataState()

    fun runOnMainThread(runnable: Runnable)

    fun setMultiStateFrameLayoutState(state: Int)

    fun showErrorDialog(message: String)

    fun showErrorDialog(@StringRes messageRes: Int)

    fun showErrorDialog(message: String, positiveOnClickAction: OnAsyncSetter<Int>)

    fun showErrorDialog(@StringRes messageRes: Int, positiveOnClickAction: OnAsyncSetter<Int>)

    fun showInfoDialog(message: String)

    fun showInfoDialog(@StringRes messageRes: Int)

    fun showInfoDialog(title: String, message: String)

    fun showInfoDialog(@StringRes titleRes: Int, @StringRes messageRes: Int)

    fun showInfoDialog(
            title: String,
            message: String,
            positiveOnClickAction: OnAsyncSetter<Int>
    )

    fun showSnackbar(message: String)

    fun showSnackbar(@StringRes messageRes: Int)

    fun showSnackbarError(message: String, isEndless: Boolean)

    fun showSnackbarError(@StringRes messageRes: Int)

    fun showToast(message: String)

    fun showToast(@StringRes messageRes: Int)

}
