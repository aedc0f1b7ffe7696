/*
 * Contract the welcome activity drives. It supplies the Google sign-in intent, takes the activity
 * results, and starts e-mail, Facebook, LinkedIn or SSO sign-in.
 */
package com.zalviren.carbon.view.welcome

import android.content.Intent
import com.drarerex.frame.view.activity.BaseActivityPresenter

interface WelcomePresenter : BaseActivityPresenter<WelcomeView> {

    fun getGoogleSignInIntent(): Intent

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun signInWithEmail(email: String)

    fun signInWithFacebook()

    fun signInWithLinkedIn()

    fun signInWithSso()
}
