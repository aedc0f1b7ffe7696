/*
 * Runs the welcome screen's sign-in flows for Google, Facebook, LinkedIn, SSO and email with
 * password. Each provider flow is an Rx chain: the provider sign-in, then provider errors mapped
 * to user-facing messages, then continueUser, whose Boolean result and a ProviderInfo reach
 * executeContinueResult. From there the flow either updates a ghost user and opens the user-info
 * page, or signs into Firebase and runs executeUserLogin, which ends on the splash page.
 * attachView must run before anything else because it builds the Firebase and Facebook interactors
 * that later calls use. Every subscription made here is passed to addDisposable.
 */
package com.zalviren.carbon.view.welcome

import android.content.Intent

import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.FacebookUser
import com.zalviren.carbon.model.entity.LinkedInUser
import com.zalviren.carbon.model.entity.ProviderInfo
import com.zalviren.carbon.model.entity.SSOUser
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.model.event.FirebaseEmailEvent
import com.zalviren.carbon.provider.manager.facebook.FacebookAuthInteractor
import com.zalviren.carbon.provider.manager.facebook.FacebookAuthInteractorImpl
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractorImpl
import com.zalviren.carbon.provider.manager.linkedin.LinkedInAuthInteractor
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.manager.sso.SingleSignOnInteractor
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor
import com.facebook.internal.CallbackManagerImpl
import com.google.common.eventbus.Subscribe
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.OfflineErrorManager
import com.drarerex.frame.provider.utils.exception.OnPurposeException
import com.drarerex.frame.provider.widget.FrameCompletableObserver
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.activity.BaseActivityPresenterImpl

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver

/**
 * The Firebase and Facebook interactors are not injected; attachView creates them from the
 * attached view.
 */
public class WelcomePresenterImpl(
    val sessionManager: SessionManager,
    val userInteractor: UserInteractor,
    val linkedInAuthInteractor: LinkedInAuthInteractor,
    val singleSignOnInteractor: SingleSignOnInteractor,
    val telemetry: CarbonTelemetryListener
) : BaseActivityPresenterImpl<WelcomeView>(), WelcomePresenter {

    /**
     * Assigned in setUpGoogleClient; reading it before attachView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAuthInteractor: FirebaseAuthInteractor
    /**
     * Built from firebaseAuthInteractor, so it can only be set after that field exists.
     */
    private lateinit var facebookAuthInteractor: FacebookAuthInteractor

    override fun attachView(view: WelcomeView, compositeDisposable: CompositeDisposable) {
        super.attachView(view, compositeDisposable)
        // Order matters: the Google setup creates firebaseAuthInteractor, which the Facebook setup
        // passes to its constructor. Each setup also signs out of its provider, so sign-in starts
        // from no cached provider session.
        setUpGoogleClient()
        setUpFacebookClient()
        setupLinkedInClient()
    }

    /**
     * Returns the subscribed observer so the caller can register it with addDisposable; only a
     * completed chain moves the view to the splash page.
     */
    private fun checkLogin(completable: Completable): DisposableCompletableObserver {
        return completable
            .subscribeWith(object : WorkerDisposableCompletableObserver(view, true) {
                override fun onComplete() {
                    super.onComplete()
                    view.goToSplashPage()
                }
            })
    }

    /**
     * Only the user object that matches the provider is passed; the Google flow passes none
     * because its sign-up reads the account from providerInfo.
     */
    private fun executeContinueResult(
        isUserExists: Boolean,
        providerInfo: ProviderInfo,
        facebookUser: FacebookUser? = null,
        linkedInUser: LinkedInUser? = null,
        ssoUser: SSOUser? = null
    ) {
        // A true flag from continueUser goes to executeProviderSignUp and a false flag to
        // executeProviderLogin.
        if (isUserExists) {
            executeProviderSignUp(providerInfo, facebookUser, linkedInUser, ssoUser)
        } else {
            executeProviderLogin(providerInfo)
        }
    }

    private fun executeProviderLogin(providerInfo: ProviderInfo) {
        view.onContentState()
        // LinkedIn and SSO share the custom-token sign-in, using commonProviderInfo. Any other
        // type, for example "password", becomes Single.error, so the chain fails through
        // checkLogin's observer instead of throwing here.
        val observable = when (providerInfo.providerType) {
            "google.com" ->
                firebaseAuthInteractor.signInFirebaseWithAccount(providerInfo.googleSignInAccount)
            "facebook.com" ->
                facebookAuthInteractor.firebaseLogin(providerInfo.loginResult)
            "linkedin.com",
            "sso" ->
                firebaseAuthInteractor.signInWithCustomToken(providerInfo.commonProviderInfo)
            else ->
                Single.error(RuntimeException("Unknown Provider Type"))
        }

        // The provider sign-in result is dropped; only the Firebase access token fetched
        // afterwards is passed on to executeUserLogin.
        val completable = observable.flatMap {
            firebaseAuthInteractor.accessToken
        }
            .flatMapCompletable {
                executeUserLogin(it.token, providerInfo.providerType)
            }

        addDisposable(checkLogin(completable))
    }

    private fun executeProviderSignUp(
        providerInfo: ProviderInfo,
        facebookUser: FacebookUser?,
        linkedInUser: LinkedInUser?,
        ssoUser: SSOUser?
    ) {
        // The provider-specific user argument may be null if the caller did not pass it; it is
        // forwarded as it is.
        val observable = when (providerInfo.providerType) {
            "google.com" ->
                userInteractor.updateGhostUserWithGoogle(providerInfo.googleSignInAccount)
            "facebook.com" ->
                userInteractor.updateGhostUserWithFacebook(facebookUser)
            "linkedin.com" ->
                userInteractor.updateGhostUserWithLinkedIn(linkedInUser)
            "sso" ->
                userInteractor.updateGhostUserWithSSO(ssoUser)
            else ->
                Single.error(RuntimeException("Unknown Provider Type"))
        }

        val disposable = observable
            .subscribeWith(object : WorkerDisposableSingleObserver<User>(view, true) {
                override fun onSuccess(value: User) {
                    super.onSuccess(value)
                    // The same providerInfo used for the update is handed to the user-info page.
                    view.goToUserInfoPage(providerInfo)
                }
            })

        addDisposable(disposable)
    }

    /**
     * The steps run strictly in sequence: backend login with the token, store the returned user,
     * load the session, refresh the access token, then record telemetry. Because andThen
     * subscribes the next Completable only after the previous one completes, any failure skips
     * every later step, including tracking.
     */
    private fun executeUserLogin(token: String, providerType: String): Completable {
        return userInteractor.login(token)
            .flatMap { sessionManager.setUserAsync(it.user) }
            .flatMapCompletable { sessionManager.loadSession() }
            .andThen(firebaseAuthInteractor.updateAccessToken())
            .andThen(telemetry.trackLogin(providerType))
    }

    /**
     * Offline failures get the generic no-connection message; every other failure gets the
     * provider-specific message. Both are wrapped in OnPurposeException.
     */
    private fun getProviderLoginError(throwable: Throwable, providerType: String): Throwable {
        if (OfflineErrorManager.isOfflineError(throwable)) {
            return OnPurposeException(ResourceHelper.getString(R.string.error_no_connection))
        }

        return OnPurposeException(getProviderLoginErrorMessage(providerType))
    }

    /**
     * Every caller in this class passes one of the four literals below, so the throwing branch is
     * not reached from here.
     */
    private fun getProviderLoginErrorMessage(providerType: String): String {
        return when (providerType) {
            "google.com" -> {
                ResourceHelper.getFormattedString(R.string.retrieving_from_provider_error, "Google")
            }
            "facebook.com" -> {
                ResourceHelper.getFormattedString(R.string.retrieving_from_provider_error, "Facebook")
            }
            "linkedin.com" -> {
                ResourceHelper.getFormattedString(R.string.retrieving_from_provider_error, "LinkedIn")
            }
            "sso" -> {
                ResourceHelper.getFormattedString(R.string.retrieving_from_provider_error, "SSO")
            }
            else -> throw RuntimeException("Unknown Provider Type")
        }
    }

    private fun setUpFacebookClient() {
        // logoutSync clears any earlier Facebook login before a new one starts.
        facebookAuthInteractor = FacebookAuthInteractorImpl(firebaseAuthInteractor)
        facebookAuthInteractor.logoutSync()
    }

    private fun setUpGoogleClient() {
        // Needs an attached view for selfActivity, which is why attachView calls super first.
        firebaseAuthInteractor = FirebaseAuthInteractorImpl(view.selfActivity)
        signOutFromGoogle()
    }

    private fun setupLinkedInClient() {
        // The logout result is only subscribed; completion and errors are not acted on here.
        val disposable = linkedInAuthInteractor.logout()
            .subscribeWith(FrameCompletableObserver())

        addDisposable(disposable)
    }

    private fun signInWithGoogle(data: Intent?) {
        // Only failures of the Google sign-in itself are mapped by onErrorResumeNext. Errors from
        // continueUser come after it and pass through unmapped. Example: success yields Pair(flag,
        // ProviderInfo(account, account.id)).
        val observable = firebaseAuthInteractor.signInGoogleWithData(data)
            .onErrorResumeNext {
                Single.error(getProviderLoginError(it, "google.com"))
            }
            .flatMap { account ->
                userInteractor.continueUser(account.email, "google.com", account.id)
                    .flatMap { Single.just(Pair(it, ProviderInfo(account, account.id))) }
            }

        val disposable = observable
            .subscribeWith(object : WorkerDisposableSingleObserver<Pair<Boolean, ProviderInfo>>(view, false) {
                override fun onSuccess(value: Pair<Boolean, ProviderInfo>) {
                    super.onSuccess(value)
                    executeContinueResult(value.first, value.second)
                }
            })

        addDisposable(disposable)
    }

    private fun signOutFromGoogle() {
        // Like the LinkedIn logout, the result is subscribed but not acted on.
        val disposable = firebaseAuthInteractor.signOutFromGooglePlus()
            .subscribeWith(FrameCompletableObserver())

        addDisposable(disposable)
    }

    @Subscribe
    @Synchronized
    internal fun handleFirebaseEmailEvent(firebaseEmailEvent: FirebaseEmailEvent) {
        // Sign-up events skip Firebase entirely and open the user-info page with a "password"
        // ProviderInfo carrying the entered password.
        if (firebaseEmailEvent.isSignUp) {
            view.goToUserInfoPage(ProviderInfo("password", firebaseEmailEvent.password, null))
            return
        }

        // Existing email users sign in to Firebase directly, and that token goes straight to
        // executeUserLogin with provider type "password".
        val completable = firebaseAuthInteractor.signInFirebase(firebaseEmailEvent.email, firebaseEmailEvent.password)
            .flatMapCompletable {
                executeUserLogin(it.token, "password")
            }

        addDisposable(checkLogin(completable))
    }

    /**
     * Reads firebaseAuthInteractor, so it is valid only after attachView.
     */
    override fun getGoogleSignInIntent(): Intent = firebaseAuthInteractor.googleSignInClient.signInIntent

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request code used when starting the Google sign-in intent
        if (requestCode == 9001) {
            signInWithGoogle(data)
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            // Facebook login results go to its callback manager. Request codes other than these
            // two are ignored.
            facebookAuthInteractor.callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun signInWithEmail(email: String) {
        val disposable = userInteractor.continueUser(email, "password", null)
            .subscribeWith(object : WorkerDisposableSingleObserver<Boolean>(view, true) {
                override fun onSuccess(value: Boolean) {
                    super.onSuccess(value)
                    // The Boolean from continueUser is passed unchanged; the password page decides
                    // what it means.
                    view.goToPasswordPage(value)
                }
            })

        addDisposable(disposable)
    }

    override fun signInWithFacebook() {
        // The chain runs facebookLogin, then retrieveGraphUser, then continueUser(email,
        // "facebook.com", uid). It yields a Triple of the flag, ProviderInfo(loginResult, uid) and
        // the graph user. Only facebookLogin errors are mapped to provider messages.
        val observable = facebookAuthInteractor.facebookLogin(view.selfActivity)
            .onErrorResumeNext {
                Single.error(getProviderLoginError(it, "facebook.com"))
            }
            .flatMap { result ->
                facebookAuthInteractor.retrieveGraphUser(result).flatMap {
                    userInteractor.continueUser(it.email, "facebook.com", it.uid)
                        .flatMap { isUserExists ->
                            Single.just(Triple(isUserExists, ProviderInfo(result, it.uid), it))
                        }
                }
            }

        val disposable = observable
            .subscribeWith(object : WorkerDisposableSingleObserver<Triple<Boolean, ProviderInfo, FacebookUser>>(view, false) {
                override fun onSuccess(value: Triple<Boolean, ProviderInfo, FacebookUser>) {
                    super.onSuccess(value)
                    // The FacebookUser fills the third positional parameter, facebookUser.
                    executeContinueResult(value.first, value.second, value.third)
                }
            })

        addDisposable(disposable)
    }

    override fun signInWithLinkedIn() {
        // LinkedIn also calls loginWithCustom before building ProviderInfo. That call passes the
        // literal "linkedin" and the current access token, and its result is stored in
        // ProviderInfo with type "linkedin.com". A failure in loginWithCustom fails the whole flow
        // even when continueUser succeeded.
        val observable = linkedInAuthInteractor.login()
            .onErrorResumeNext {
                Single.error(getProviderLoginError(it, "linkedin.com"))
            }
            .flatMap { user ->
                userInteractor.continueUser(user.email, "linkedin.com", user.uid)
                    .flatMap { isUserExists ->
                        userInteractor.loginWithCustom(
                            user.uid,
                            user.email,
                            "linkedin",
                            linkedInAuthInteractor.currentAccessToken
                        )
                            .flatMap {
                                Single.just(Triple(isUserExists, ProviderInfo("linkedin.com", it, user.uid), user))
                            }
                    }
            }

        val disposable = observable
            .subscribeWith(object : WorkerDisposableSingleObserver<Triple<Boolean, ProviderInfo, LinkedInUser>>(view, false) {
                override fun onSuccess(value: Triple<Boolean, ProviderInfo, LinkedInUser>) {
                    super.onSuccess(value)
                    // A named argument is needed because the next positional parameter is
                    // facebookUser.
                    executeContinueResult(value.first, value.second, linkedInUser = value.third)
                }
            })

        addDisposable(disposable)
    }

    override fun signInWithSso() {
        // The SSO order differs from LinkedIn: loginWithSSO runs before continueUser, and its
        // token goes into ProviderInfo with type "sso".
        val observable = singleSignOnInteractor.ssoUser
            .onErrorResumeNext {
                Single.error(getProviderLoginError(it, "sso"))
            }
            .flatMap { ssoUser ->
                userInteractor.loginWithSSO(ssoUser.uid, ssoUser.email, ssoUser.idToken)
                    .flatMap { okToken ->
                        userInteractor.continueUser(ssoUser.email, "sso", ssoUser.uid)
                            .flatMap { isUserExists ->
                                Single.just(Triple(isUserExists, ProviderInfo("sso", okToken, ssoUser.uid), ssoUser))
                            }
                    }
            }

        val disposable = observable
            .subscribeWith(object : WorkerDisposableSingleObserver<Triple<Boolean, ProviderInfo, SSOUser>>(view, false) {
                override fun onSuccess(value: Triple<Boolean, ProviderInfo, SSOUser>) {
                    super.onSuccess(value)
                    // A named argument puts the SSO user in the ssoUser slot, skipping the
                    // Facebook and LinkedIn parameters.
                    executeContinueResult(value.first, value.second, ssoUser = value.third)
                }
            })

        addDisposable(disposable)
    }
}
