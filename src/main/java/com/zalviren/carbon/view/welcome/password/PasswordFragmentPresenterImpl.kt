package com.zalviren.carbon.view.welcome.password

import com.zalviren.carbon.model.event.FirebaseEmailEvent
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl

/**
 * Hands the e-mail and password to the welcome presenter, which signs in or goes on to sign-up.
 */
class PasswordFragmentPresenterImpl : BaseToolbarFragmentPresenterImpl<PasswordFragmentView>(), PasswordFragmentPresenter {

    override fun executeFirebase(email: String, password: String, isSignUp: Boolean) {
        eventBusManager.post(FirebaseEmailEvent(email, password, isSignUp))
    }
}
