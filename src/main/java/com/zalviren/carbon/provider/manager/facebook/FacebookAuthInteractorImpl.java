/*
 * Signs a user in through the Facebook SDK's LoginManager, then either exchanges the resulting
 * access token for a Firebase credential through the injected FirebaseAuthInteractor, or fetches
 * the profile from the Graph API and maps it into a FacebookUser with the app's Gson. Each flow is
 * a lazy RxJava Single chain in which facebookLogin(Activity) registers a callback and starts the
 * login, and the chain resumes only when that callback fires. The CallbackManager is created once
 * per instance and exposed so the hosting screen can forward activity results to it, which is how
 * the SDK reaches the registered callback. Logout always signs out of Facebook and signs out of
 * Firebase unless the caller passes false.
 */
package com.zalviren.carbon.provider.manager.facebook;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.FacebookUser;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.Logger;

import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Arrays;

public class FacebookAuthInteractorImpl implements FacebookAuthInteractor {

    protected final String TAG = getClass().getSimpleName();

    private final FirebaseAuthInteractor firebaseAuthInteractor;

    /**
     * Shared by every login started on this instance; the callback of each facebookLogin call is
     * registered against it, so it must be the same object the host forwards results to.
     */
    private final CallbackManager callbackManager;

    public FacebookAuthInteractorImpl(FirebaseAuthInteractor firebaseAuthInteractor) {
        this.firebaseAuthInteractor = firebaseAuthInteractor;
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Return a Single wrapping FirebaseUser in AuthResult parameter
     */
    private synchronized Single<FirebaseUser> getFirebaseUserFromResult(final AuthResult authResult) {
        // Reads the current Facebook token only to log its user id, so it expects a Facebook login
        // to have completed first; a result with no user becomes a NullPointerException error
        // instead of a null emission.
        return Single.create(emitter -> {
            String useId = AccessToken.getCurrentAccessToken().getUserId();
            Logger.debug(TAG, "login: facebookUserId " + useId);

            Logger.debug(TAG, "login: facebook token retrieved");

            FirebaseUser firebaseUser = authResult.getUser();
            if (firebaseUser == null) {
                emitter.onError(new NullPointerException("FirebaseUser is null with facebook uid: " + useId));
                return;
            }
            Logger.debug(TAG, "login: firebaseUserId " + firebaseUser.getUid());
            emitter.onSuccess(firebaseUser);
        });
    }

    @Override
    public Single<FirebaseUser> login(Activity activity) {
        // Facebook login first, then the token is traded for a Firebase user by firebaseLogin.
        return facebookLogin(activity)
                .flatMap(this::firebaseLogin);
    }

    @Override
    public Single<LoginResult> facebookLogin(final Fragment fragment) {

        // The host Activity is checked at subscription time, not call time; a detached fragment,
        // or an activity that is finishing or destroyed, fails the chain before any login UI is
        // started.
        return Single.<Activity>create(emitter -> {
            final Activity activity = fragment.getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                emitter.onSuccess(activity);
            } else {
                emitter.onError(new Throwable("Activity is not valid for Facebook"));
            }
        })
                .flatMap(this::facebookLogin);
    }

    @Override
    public Single<FirebaseUser> login(Fragment fragment) {
        // Same exchange as firebaseLogin, written inline: Facebook token into FacebookAuthProvider
        // credential, then into a FirebaseUser.
        return facebookLogin(fragment)
                .flatMap(loginResult -> firebaseAuthInteractor.authWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken())))
                .flatMap(this::getFirebaseUserFromResult);
    }

    /**
     * Return a Single wrapping com.facebook.login.LoginResult
     */
    @Override
    public Single<LoginResult> facebookLogin(final Activity activity) {
        // fromCallable defers fetching the LoginManager singleton until subscription, so nothing
        // runs unless the Single is subscribed.
        return Single.fromCallable(FacebookAuthInteractorImpl::getLoginManager)
                .flatMap(loginManager ->
                        Single.<LoginResult>create(emitter -> {
                                // The callback is registered before the login is launched so the
                                // result has somewhere to go when the host forwards it through
                                // callbackManager.
                                loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult loginResult) {
                                        Logger.debug(TAG, "onSuccess() called with: loginResult = [" + loginResult + "]");

                                        emitter.onSuccess(loginResult);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancellation is routed through onError so subscribers
                                        // get a FacebookException rather than a Single that never
                                        // terminates.
                                        onError(new FacebookException("onCancel() called"));
                                    }

                                    @Override
                                    public void onError(FacebookException exception) {
                                        BreadcrumbHelper.logException(TAG, "onError: ", exception);

                                        emitter.onError(exception);
                                    }
                                });
                                // The email permission is what allows the email field requested in
                                // retrieveGraphUser to be returned.
                                loginManager.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
                            }
                        )
                );
    }

    @Override
    public Single<FirebaseUser> firebaseLogin(LoginResult loginResult) {
        return firebaseAuthInteractor.authWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()))
                .flatMap(this::getFirebaseUserFromResult);
    }

    @Override
    public Single<FacebookUser> loginInternal(Activity activity) {
        // Skips Firebase entirely: Facebook login, then the Graph profile of that account.
        return facebookLogin(activity)
                .flatMap(this::retrieveGraphUser);
    }

    @Override
    public Single<FacebookUser> loginInternal(Fragment context) {
        return facebookLogin(context)
                .flatMap(this::retrieveGraphUser);
    }

    /**
     * Return a FacebookUser wrapped by Single
     */
    @Override
    public Single<FacebookUser> retrieveGraphUser(LoginResult loginResult) {
        Logger.debug(TAG, "retrieveGraphUser() called with: loginResult = [" + loginResult + "]");

        final AccessToken accessToken = loginResult.getAccessToken();
        // The Graph request starts only on subscription and completes on its own callback. For
        // example, a response carrying an error emits that error's exception, and a response with
        // no JSON body emits a NullPointerException; in both cases the disposal check avoids
        // emitting to a subscriber that has already gone.
        return Single.create(emitter ->
                GraphRequest.newGraphPathRequest(
                        accessToken,
                        "/" + accessToken.getUserId() + "?fields=id,first_name,last_name,email,picture",
                        response -> {
                            Logger.debug(TAG, "onCompleted() called with: response = [" + response + "]");

                            FacebookRequestError requestError;
                            if ((requestError = response.getError()) != null) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(requestError.getException());
                                }
                                return;
                            }

                            JSONObject jsonObject = response.getJSONObject();
                            if (jsonObject == null) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new NullPointerException("facebook response json is null"));
                                }
                                return;
                            }

                            // Gson fills FacebookUser from the keys asked for in the path (id,
                            // first_name, last_name, email, picture), so its fields must match
                            // those JSON names.
                            FacebookUser facebookUser = CarbonApp.getInstance().getAppComponent().gson().fromJson(jsonObject.toString(), FacebookUser.class);
                            emitter.onSuccess(facebookUser);
                        }
                ).executeAsync()
        );
    }

    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    public Completable logout(boolean logFirebase) {
        // Sign-out runs only when the Completable is subscribed; an exception thrown by logoutSync
        // is delivered as an error instead of completion.
        return Completable.create(emitter -> {
            logoutSync(logFirebase);
            emitter.onComplete();
        });
    }

    @Override
    public Completable logout() {
        // Defaults to signing out of Firebase as well.
        return logout(true);
    }

    @Override
    public void logoutSync(boolean logFirebase) {
        // Passing false keeps the Firebase session while still ending the Facebook one below.
        if (logFirebase) {
            FirebaseAuth.getInstance().signOut();
        }
        getLoginManager().logOut();
    }

    @Override
    public void logoutSync() {
        // Same default as logout(): Firebase and Facebook both signed out.
        logoutSync(true);
    }

    private static LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }
}
