/*
 * Asks the user interactor to send a password reset for an address. The result is observed on the
 * main thread. On completion it shows an info dialog, and answering the dialog goes back one page.
 */
package com.zalviren.carbon.view.welcome.forgot

import com.zalviren.carbon.R
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl
import io.reactivex.android.schedulers.AndroidSchedulers

class ForgotPasswordFragmentPresenterImpl(private val userInteractor: UserInteractor) :
    BaseToolbarFragmentPresenterImpl<ForgotPasswordFragmentView>(), ForgotPasswordFragmentPresenter {

    override fun executeResetPassword(email: String) {
        // The subscription joins the presenter's disposables, so it ends when they are disposed.
        // The observer is built with the view and true.
        addDisposable(userInteractor.sendResetPassword(email)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : WorkerDisposableCompletableObserver(view, true) {
                override fun onComplete() {
                    super.onComplete()
                    view.showInfoDialog(R.string.reset_password, R.string.reset_password_sent, object : OnAsyncSetter<Int> {
                        override fun onIntegerResult(result: Int) {
                            // Any answer from the dialog, whatever its integer, leaves the page.
                            view.activityBackPress()
                        }
                    })
                }
            }))
    }
}
