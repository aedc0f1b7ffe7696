/*
 * Presenter contract for the user info form. It takes a photo from the camera, the library,
 * Facebook or LinkedIn, passes activity results back, saves edits to an existing user, and
 * finishes sign-up with a provider.
 */
package com.zalviren.carbon.view.welcome.info

import android.content.Intent

import com.zalviren.carbon.model.entity.ProviderInfo
import com.zalviren.carbon.model.entity.User
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter

interface UserInfoFragmentPresenter : BaseToolbarFragmentPresenter<UserInfoFragmentView> {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun takePhoto()

    fun chooseFromLibrary()

    fun retrieveFromFacebook()

    fun retrieveFromLinkedIn()

    fun update(user: User)

    fun continueSignUp(user: User, providerInfo: ProviderInfo)
}
