/*
 * Presenter contract for the forgot-password page. A single call asks for a reset e-mail to be
 * sent to an address.
 */
package com.zalviren.carbon.view.welcome.forgot

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter

interface ForgotPasswordFragmentPresenter : BaseToolbarFragmentPresenter<ForgotPasswordFragmentView> {

    fun executeResetPassword(email: String)
}
