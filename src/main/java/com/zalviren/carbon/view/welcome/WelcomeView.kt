/*
 * Declares the pages the welcome screen can move to: user info, splash, and password (sign-up or
 * sign-in).
 */
package com.zalviren.carbon.view.welcome

import com.zalviren.carbon.model.entity.ProviderInfo
import com.drarerex.frame.view.activity.BaseActivityView

interface WelcomeView : BaseActivityView {

    fun goToUserInfoPage(providerInfo: ProviderInfo)

    fun goToSplashPage()

    fun goToPasswordPage(isSignUp: Boolean)
}
