/*
 * Presenter contract for the password page. A single call submits the e-mail and password, marked
 * as sign-up or sign-in.
 */
package com.zalviren.carbon.view.welcome.password

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter

interface PasswordFragmentPresenter : BaseToolbarFragmentPresenter<PasswordFragmentView> {

    fun executeFirebase(email: String, password: String, isSignUp: Boolean)
}
