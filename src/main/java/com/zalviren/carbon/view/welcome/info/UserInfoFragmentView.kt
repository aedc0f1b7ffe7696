/*
 * Declares the calls a presenter for the user-info screen can make on its fragment. These cover
 * the toolbar-fragment contract, access to the hosting activity and the fragment itself, switching
 * view states, and error and no-data states. They also cover posting work to the main thread,
 * dialogs, snackbars and toasts, going back or to the splash screen, and filling in a user's photo
 * and details.
 */
package com.zalviren.carbon.view.welcome.info

import androidx.annotation.StringRes

import com.zalviren.carbon.model.entity.User
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView

interface UserInfoFragmentView : BaseToolbarFragmentView {

    fun getBaseActivity(): BaseActivity<*, *>

    fun getSelf(): BaseFragment<*, *>

    fun getViewState(): Int

    fun goBack()

    fun goToSplash()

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

    fun setPhotoUrl(photoUrl: String?)

    /**
     * setPhotoUrl and fillUserInfo both take nullable arguments, so an implementation has to
     * handle null.
     */
    fun fillUserInfo(user: User?)

}
