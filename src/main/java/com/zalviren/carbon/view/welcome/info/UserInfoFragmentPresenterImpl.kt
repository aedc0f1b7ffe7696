/*
 * Drives the user info form. attachView must run before the other calls: it builds the Firebase
 * and Facebook helpers from the host activity and loads the session user into the form. The
 * Facebook and sign-up paths need those helpers. Camera and library photos return through
 * onActivityResult under one request code. Facebook and LinkedIn photos arrive as a Single that
 * showPhoto hands to the view. update and continueSignUp switch to the main thread before they
 * navigate.
 */
package com.zalviren.carbon.view.welcome.info

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider

import com.zalviren.carbon.model.entity.AccessToken
import com.zalviren.carbon.model.entity.FacebookUser
import com.zalviren.carbon.model.entity.ProviderInfo
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.provider.manager.facebook.FacebookAuthInteractor
import com.zalviren.carbon.provider.manager.facebook.FacebookAuthInteractorImpl
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractorImpl
import com.zalviren.carbon.provider.manager.linkedin.LinkedInAuthInteractor
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * Fills the form from the session user; sign-up signs in to Firebase with the provider first and
 * then creates the account on the server.
 */
class UserInfoFragmentPresenterImpl(
    private val sessionManager: SessionManager,
    private val userInteractor: UserInteractor,
    private val linkedInAuthInteractor: LinkedInAuthInteractor,
    private val telemetry: CarbonTelemetryListener
) : BaseToolbarFragmentPresenterImpl<UserInfoFragmentView>(), UserInfoFragmentPresenter {

    /**
     * Both helpers are set in attachView. Reading either one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAuthInteractor: FirebaseAuthInteractor
    private lateinit var facebookAuthInteractor: FacebookAuthInteractor

    /**
     * Where the camera writes the photo it takes; the camera's result carries no address.
     */
    private var photoUri: Uri? = null

    override fun attachView(view: UserInfoFragmentView, compositeDisposable: CompositeDisposable) {
        super.attachView(view, compositeDisposable)
        // The helpers are rebuilt on every attach and bound to the current host activity. The
        // Facebook helper wraps the Firebase one.
        firebaseAuthInteractor = FirebaseAuthInteractorImpl(view.getBaseActivity())
        facebookAuthInteractor = FacebookAuthInteractorImpl(firebaseAuthInteractor)
        addDisposable(SessionManager.getCurrentUserAsync()
            .subscribeWith(object : WorkerDisposableSingleObserver<User>(view, false) {
                override fun onSuccess(value: User) {
                    super.onSuccess(value)
                    view.fillUserInfo(value)
                }
            }))
    }

    /**
     * Maps the provider type to a Firebase sign-in and then to an access token. For example,
     * "google.com" signs in with the Google account and then flatMaps to accessToken. "password"
     * returns early with the result of signUpFirebase for the session user's e-mail, skipping the
     * token step. Any other type, such as "twitter.com", fails with "Unknown Provider Type".
     */
    private fun signInWithProvider(providerInfo: ProviderInfo): Single<AccessToken> {
        val signIn = when (providerInfo.providerType) {
            "password" ->
                return SessionManager.getCurrentUserAsync()
                    .flatMap { firebaseAuthInteractor.signUpFirebase(it.email, providerInfo.commonProviderInfo) }
            "google.com" ->
                firebaseAuthInteractor.signInFirebaseWithAccount(providerInfo.googleSignInAccount)
            "facebook.com" ->
                facebookAuthInteractor.firebaseLogin(providerInfo.loginResult)
            "linkedin.com",
            "sso" ->
                firebaseAuthInteractor.signInWithCustomToken(providerInfo.commonProviderInfo)
            else ->
                return Single.error(RuntimeException("Unknown Provider Type"))
        }
        // Only the Google, Facebook, LinkedIn and SSO branches reach this line.
        return signIn.flatMap { firebaseAuthInteractor.accessToken }
    }

    private fun showPhoto(photo: Single<String>) {
        addDisposable(photo.subscribeWith(object : WorkerDisposableSingleObserver<String>(view, false) {
            override fun onSuccess(value: String) {
                super.onSuccess(value)
                view.setPhotoUrl(value)
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Prefers the Uri in the result data, as a library pick supplies. Otherwise it uses
        // photoUri, where the camera wrote its photo. Nothing is shown unless the result is
        // RESULT_OK.
        if (requestCode == REQUEST_PHOTO) {
            (data?.data ?: photoUri)?.takeIf { resultCode == Activity.RESULT_OK }?.let { view.setPhotoUrl(it.toString()) }
        } else {
            // Every other request code goes to the Facebook helper's callback manager.
            facebookAuthInteractor.callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun takePhoto() {
        val context = view.getBaseActivity()
        // Each photo gets a new file in cache/photos, named with the current time in milliseconds.
        // mkdirs creates the folder when it is missing.
        val photo = File(File(context.cacheDir, "photos").apply { mkdirs() }, "photo_${System.currentTimeMillis()}.jpg")
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException if no FileProvider with that authority covers the file.
        photoUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", photo)
        view.getSelf().startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), REQUEST_PHOTO)
    }

    override fun chooseFromLibrary() {
        // Cleared so that a library result without data cannot fall back to an earlier camera
        // file.
        photoUri = null
        view.getSelf().startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO)
    }

    override fun retrieveFromFacebook() {
        // Logs in to Facebook and shows the returned user's picture URL.
        showPhoto(facebookAuthInteractor.loginInternal(view.getSelf()).map(FacebookUser::getPictureUrl))
    }

    override fun retrieveFromLinkedIn() {
        showPhoto(linkedInAuthInteractor.retrievePhoto())
    }

    override fun update(user: User) {
        val single = SessionManager.getCurrentUserAsync()
            .flatMap {
                // The form's user object is changed in place: it takes the session user's id and
                // adds that user's accounts, so the update targets the signed-in user.
                user.id = it.id
                user.accounts.addAll(it.accounts)
                userInteractor.updateUser(user)
            }
            .observeOn(AndroidSchedulers.mainThread())

        addDisposable(single.subscribeWith(object : WorkerDisposableSingleObserver<User>(view, true) {
            override fun onSuccess(value: User) {
                super.onSuccess(value)
                // The form is left only after the update succeeds. A failure goes to the base
                // observer.
                view.goBack()
            }
        }))
    }

    override fun continueSignUp(user: User, providerInfo: ProviderInfo) {
        // Deferred, so a provider result that did not survive recreation fails the sign-up
        // instead of throwing here.
        val completable = Single.defer { signInWithProvider(providerInfo) }
            .flatMap {
                // The token from the provider sign-in is written into the user before the account
                // is created.
                user.token = it.token
                userInteractor.createUser(user, providerInfo)
            }
            .flatMap { sessionManager.setUserAsync(it.user) }
            .flatMapCompletable { sessionManager.loadSession() }
            .andThen(firebaseAuthInteractor.updateAccessToken())
            .andThen(telemetry.trackSignupAsync(providerInfo.providerType))
            .observeOn(AndroidSchedulers.mainThread())

        // Steps run in order: provider sign-in, create user, store the user in the session, load
        // the session, update the access token, then track the sign-up. Any failure ends the chain
        // in the observer, so goToSplash runs only after every step succeeds.
        addDisposable(completable.subscribeWith(object : WorkerDisposableCompletableObserver(view, true) {
            override fun onComplete() {
                super.onComplete()
                view.goToSplash()
            }
        }))
    }

    companion object {
        /**
         * One code serves both camera and library starts. onActivityResult tells them apart from
         * other results by this code alone.
         */
        private const val REQUEST_PHOTO = 9101
    }
}
