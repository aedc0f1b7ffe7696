/*
 * Wraps Firebase Authentication and Google Sign-In callbacks in RxJava Single and Completable
 * streams. Each stream starts its platform call when subscribed and turns success or failure
 * listeners into emitter signals. For Google sign-in, a result Intent becomes a Task, then a
 * GoogleSignInAccount, then an ID-token credential, and finally a Firebase sign-in that yields a
 * FirebaseUser. Email/password sign-in and sign-up then read the current user's ID token into an
 * AccessToken, and updateAccessToken passes that token to SessionManager. One GoogleSignInClient,
 * built in the constructor, is shared by sign-out and revoke, while FirebaseAuth is looked up
 * afresh on every call.
 */
package com.zalviren.carbon.provider.manager.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.AccessToken;
import com.zalviren.carbon.model.entity.LinkedInUser;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Event;
import com.bugsnag.android.OnErrorCallback;
import com.bugsnag.android.Severity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

public class FirebaseAuthInteractorImpl implements FirebaseAuthInteractor {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name rather than this
     * one.
     */
    protected final String TAG = this.getClass()
            .getSimpleName();

    /**
     * Built once from getGoogleSignInOptions(); signOutFromGooglePlus and
     * revokeAccessFromGooglePlus act on this same client, so it must be the client that performed
     * the sign-in.
     */
    private GoogleSignInClient googleSignInClient;

    public FirebaseAuthInteractorImpl(final Context context) {
        googleSignInClient = createGoogleSignInClient(context);
    }

    /**
     * Static so a caller can build a client with the same options without an instance; the
     * Activity overload further down does the same with an Activity.
     */
    public static GoogleSignInClient createGoogleSignInClient(final Context context) {
        return GoogleSignIn.getClient(context, getGoogleSignInOptions());
    }

    /**
     * Shared failure handler for authWithCredential, signInFirebase and signUpFirebase. It does
     * nothing once the subscriber has disposed, because in RxJava 2 an onError on a disposed
     * emitter is routed to the global RxJavaPlugins error handler instead of being dropped. The
     * emitter is raw, so it accepts emitters of any element type.
     */
    private void executeError(final Exception e, SingleEmitter emitter) {
        if (!emitter.isDisposed()) {
            BreadcrumbHelper.logException(TAG, "onFailure: ", e);

            if (e instanceof FirebaseAuthInvalidCredentialsException
                    || e instanceof FirebaseAuthUserCollisionException
                    || e instanceof FirebaseAuthInvalidUserException) {

                // non technical issue. wrong email, pass etc...
                emitter.onError(new OnPurposeException(e.getLocalizedMessage()));
            } else {
                // Every other exception passes through unchanged, so callers can tell user-input
                // errors (OnPurposeException) from technical ones.
                emitter.onError(e);
            }
        }
    }

    @Override
    public void addAuthStateListener(final FirebaseAuth.AuthStateListener authStateListener) {
        // A null listener is ignored instead of being passed to FirebaseAuth.
        if (null != authStateListener) {
            getCurrentFirebaseAuth().addAuthStateListener(authStateListener);
        }
    }

    @Override
    public Single<AuthResult> authWithCredential(final AuthCredential authCredential) {
       // The sign-in request is sent on each subscription, not when this method is called, so
       // subscribing twice signs in twice. The success path emits without a disposal check;
       // onSuccess on a disposed emitter is simply ignored by RxJava.
       return Single.create(emitter -> getCurrentFirebaseAuth().signInWithCredential(authCredential)
               .addOnSuccessListener(taskAuth -> {
                   Logger.debug(TAG, "authWithCredential() called with: authCredential = [" + authCredential + "]");
                   emitter.onSuccess(taskAuth);
               })
               .addOnFailureListener(e -> executeError(e, emitter)));
    }

    @Override
    public Single<List<String>> fetchSignInMethodsForEmail(final String email) {
        // This log runs when the Single is built, not when it is subscribed, so it appears even if
        // nothing ever subscribes.
        Logger.debug(TAG, "fetchSignInMethodsForEmail() called with: email = [" + email + "]");
        return Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(SingleEmitter<List<String>> emitter) throws Exception {
                getCurrentFirebaseAuth().fetchSignInMethodsForEmail(email)
                        .addOnSuccessListener(new OnSuccessListener<SignInMethodQueryResult>() {
                            @Override
                            public void onSuccess(SignInMethodQueryResult signInMethodQueryResult) {
                                Logger.debug(TAG, "onSuccess() called with: signInMethodQueryResult = [" + signInMethodQueryResult + "]");
                                // Emits the provider list exactly as Firebase returns it;
                                // isEmailExistWithProvider reduces it to a Boolean.
                                emitter.onSuccess(signInMethodQueryResult.getSignInMethods());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // The disposal guard keeps a late failure from reaching RxJava's
                                // global error handler after the subscriber has gone.
                                if (!emitter.isDisposed()) {
                                    BreadcrumbHelper.logException(TAG, "onFailure: ", e);
                                    emitter.onError(e);
                                }
                            }
                        });
            }
        });

    }


    /**
     * Returns the default app's FirebaseAuth each time instead of caching it, so every method
     * works against the same shared auth state.
     */
    private FirebaseAuth getCurrentFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    @Override
    public Single<AccessToken> getAccessToken() {
        // Passes true, so a call with no argument always forces a fresh ID token from the server
        // rather than a cached one.
        return getAccessToken(true);
    }

    @Override
    public FirebaseUser getCurrentUser() {
        // Firebase returns null when nobody is signed in. Methods below that call straight into
        // this result (delete, getIdToken, updateEmail, updateProfile) therefore need a signed-in
        // user first.
        return getCurrentFirebaseAuth().getCurrentUser();
    }

    @Override
    public Single<GoogleSignInAccount> getGoogleSignInAccount(Task<GoogleSignInAccount> task) {
        Logger.debug(TAG, "getGoogleSignInAccount() called with: task = [" + task + "]");
        // Only listens to a Task created elsewhere; both listeners are attached at subscription
        // time and check disposal before emitting.
        return Single.create(emitter -> task.addOnSuccessListener(acc -> {
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(acc);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (!emitter.isDisposed()) {
                            BreadcrumbHelper.logException(TAG, "Google sign in failed", e);
                            emitter.onError(e);
                        }
                    }
                }));
    }

    @Override
    public GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }

    private static GoogleSignInOptions getGoogleSignInOptions() {
        // The same web client ID string serves both as the ID token audience and as the server
        // auth code client.
        String defaultWebClientId = ResourceHelper.getString(R.string.default_web_client_id);
        // requestIdToken is what makes acct.getIdToken() usable later in
        // signInFirebaseWithAccount; without it that credential would have no token.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(defaultWebClientId)
                .requestServerAuthCode(defaultWebClientId)
                .requestProfile()
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .build();
    }

    /**
     * getSignedInAccountFromIntent is deferred until subscription, and its Task is then handed to
     * getGoogleSignInAccount to wait on.
     */
    private Single<Task<GoogleSignInAccount>> getGoogleSignInTask(final Intent data) {
        return Single.create(new SingleOnSubscribe<Task<GoogleSignInAccount>>() {
            @Override
            public void subscribe(SingleEmitter<Task<GoogleSignInAccount>> emitter) throws Exception {
                emitter.onSuccess(GoogleSignIn.getSignedInAccountFromIntent(data));
            }
        });

    }

    @Override
    public Single<Boolean> isEmailExistWithProvider(final String email) {

        // flatMap with Single.just acts as a plain map. The Boolean comes from
        // ListUtils.isNotEmpty over the provider list, and a failed lookup reaches the caller as
        // an error, not as false.
        return fetchSignInMethodsForEmail(email)
                .flatMap(list -> Single.just(ListUtils.isNotEmpty(list)));

    }

    @Override
    public Completable removeAccount() {

        // Deletes the signed-in Firebase user. On success it completes without a disposal check;
        // on failure it logs, reports to Bugsnag, then errors.
        return Completable.create(emitter -> getCurrentUser().delete()
                        .addOnSuccessListener(aVoid -> emitter.onComplete())
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (!emitter.isDisposed()) {

                                    BreadcrumbHelper.logException(TAG, "onFailure: ", e);

                                    // The report is sent at INFO severity; the callback returns
                                    // CarbonApp's notifyBugsnagOnException() value, and a false
                                    // return makes Bugsnag discard the event.
                                    Bugsnag.notify(e, new OnErrorCallback() {
                                        @Override
                                        public boolean onError(@NonNull Event event) {
                                            event.setSeverity(Severity.INFO);
                                            return CarbonApp.getInstance()
                                                    .notifyBugsnagOnException();
                                        }
                                    });

                                    emitter.onError(e);

                                }
                            }
                        }));
    }

    @Override
    public void removeAuthStateListener(final FirebaseAuth.AuthStateListener authStateListener) {
        if (null != authStateListener) {
            getCurrentFirebaseAuth().removeAuthStateListener(authStateListener);
        }
    }

    @Override
    public Completable resetPassword(final String email) {
        // Completes once Firebase accepts the reset request; nothing is returned about the
        // account.
        return Completable.create(emitter -> getCurrentFirebaseAuth().sendPasswordResetEmail(email)
                .addOnSuccessListener(v -> emitter.onComplete())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (!emitter.isDisposed()) {
                            BreadcrumbHelper.logException(TAG, "onFailure: ", e);
                            emitter.onError(e);
                        }
                    }
                }));
    }

    @Override
    public Completable revokeAccessFromGooglePlus() {
        return Completable.create(emitter -> {
            // Firebase sign-out is synchronous and runs before the revoke request, so the Firebase
            // session ends even if revokeAccess later fails and the Completable errors.
            getCurrentFirebaseAuth().signOut();
            googleSignInClient.revokeAccess()
                    .addOnSuccessListener(aVoid -> emitter.onComplete())
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (!emitter.isDisposed()) {
                                BreadcrumbHelper.logException(TAG, "onFailure: ", e);
                                emitter.onError(e);
                            }
                        }
                    });
        });
    }

    @Override
    public Single<AccessToken> signInFirebase(final String email, final String password) {
        // The AuthResult is only a signal here: flatMap discards it and calls getAccessToken(),
        // which forces a token refresh for the now signed-in user. Credential, collision and
        // invalid-user errors arrive as OnPurposeException through executeError.
        return Single.create(emitter -> getCurrentFirebaseAuth().signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(authResult -> {
                    Logger.debug(TAG, "onSuccess() called with: authResult = [" + authResult + "]");
                    emitter.onSuccess(authResult);
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        executeError(e, emitter);
                    }
                }))
                .flatMap(authResult -> getAccessToken());
    }

    @Override
    public Single<FirebaseUser> signInFirebaseWithAccount(final GoogleSignInAccount acct) {
        // acct.getId() is read before any Single is built, so a null account throws straight from
        // this call instead of through the stream.
        Logger.debug(TAG, "signInFirebaseWithAccount:" + acct.getId());

        return Single.create(new SingleOnSubscribe<AuthCredential>() {
            @Override
            public void subscribe(SingleEmitter<AuthCredential> emitter) throws Exception {
                // Builds the credential from the Google ID token alone, with a null access token;
                // the token exists because the sign-in options request it.
                emitter.onSuccess(GoogleAuthProvider.getCredential(acct.getIdToken(), null));
            }
        }).flatMap(authCredential -> authWithCredential(authCredential).map(AuthResult::getUser));
    }

    @Override
    public Single<FirebaseUser> signInFirebaseWithData(final Intent data) {
        Logger.debug(TAG, "signInFirebaseWithData() called with: data = [" + data + "]");
        // Full Google path: Intent to Task, Task to account, account to credential, credential to
        // Firebase sign-in. The first failing step ends the chain with its error.
        return signInGoogleWithData(data)
                .flatMap(this::signInFirebaseWithAccount);
    }

    @Override
    public Single<GoogleSignInAccount> signInGoogleWithData(final Intent data) {
        // The qualified method reference points at this instance's getGoogleSignInAccount, which
        // waits on the Task produced by getGoogleSignInTask.
        return getGoogleSignInTask(data)
                .flatMap(FirebaseAuthInteractorImpl.this::getGoogleSignInAccount);
    }

    @Override
    public Single<FirebaseUser> signInWithCustomToken(final String customToken) {
        // Unlike the other sign-in methods, neither the custom token nor the email is logged, only
        // the call itself.
        Logger.debug(TAG, "signInWithCustomToken() called");
        return Single.create(new SingleOnSubscribe<FirebaseUser>() {
            @Override
            public void subscribe(SingleEmitter<FirebaseUser> emitter) throws Exception {
                Logger.debug(TAG, "subscribe() called with: emitter = [" + emitter + "]");
                getCurrentFirebaseAuth().signInWithCustomToken(customToken)
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {

                            @Override
                            public void onSuccess(AuthResult authResult) {
                                Logger.debug(TAG, "onSuccess() called with: authResult = [" + authResult + "]");
                                // Emits only the user from the AuthResult. Failures here skip
                                // executeError, so credential errors arrive as raw Firebase
                                // exceptions, not OnPurposeException.
                                emitter.onSuccess(authResult.getUser());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (!emitter.isDisposed()) {
                                    BreadcrumbHelper.logException(TAG, "onFailure: ", e);
                                    emitter.onError(e);
                                }
                            }
                        });
            }
        });

    }

    @Override
    public Completable signOutFromFirebase() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                // Any exception from signOut is logged and swallowed, so this Completable always
                // completes and never errors.
                try {
                    getCurrentFirebaseAuth().signOut();
                } catch (Exception e) {
                    Logger.error(TAG, "subscribe: signOutFromFirebase", e);
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public Completable signOutFromGooglePlus() {
        return Completable.create(emitter -> {
            // Same order as revokeAccessFromGooglePlus: Firebase sign-out first, then the Google
            // client's sign-out, whose failure alone decides the outcome.
            getCurrentFirebaseAuth().signOut();
            googleSignInClient.signOut()
                    .addOnSuccessListener(aVoid -> emitter.onComplete())
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (!emitter.isDisposed()) {
                                BreadcrumbHelper.logException(TAG, "onFailure: ", e);
                                emitter.onError(e);
                            }
                        }
                    });
        });

    }

    @Override
    public Single<AccessToken> signUpFirebase(final String email, final String password) {
        // Creating the account also signs it in on Firebase, which getAccessToken then relies on
        // through getCurrentUser(). Unlike signInFirebase, this success path checks for disposal.
        return Single.create(emitter -> getCurrentFirebaseAuth().createUserWithEmailAndPassword(email, password)
                .addOnSuccessListener(authResult -> {
                    Logger.debug(TAG, "onSuccessCalled() called with: authResult = [" + authResult + "]");
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(authResult);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        executeError(e, emitter);
                    }
                }))
                .flatMap(authResult -> getAccessToken());
    }

    @Override
    public Completable updateAccessToken() {
        // Forces a refresh, matching the no-argument getAccessToken().
        return updateAccessToken(true);
    }

    @Override
    public Single<FirebaseUser> updateCurrentUserEmail(final String email) {
        return Single.create(new SingleOnSubscribe<FirebaseUser>() {
            @Override
            public void subscribe(SingleEmitter<FirebaseUser> emitter) throws Exception {
                getCurrentUser().updateEmail(email)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Logger.debug(TAG, "onSuccess() called with: aVoid = [" + aVoid + "]");
                                // Re-reads the current user after the update instead of keeping an
                                // earlier reference, so the emitted user is the one Firebase holds
                                // now.
                                emitter.onSuccess(getCurrentUser());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (!emitter.isDisposed()) {
                                    BreadcrumbHelper.logException(TAG, "onFailure: ", e);
                                    emitter.onError(e);
                                }
                            }
                        });
            }
        });
    }

    public Single<FirebaseUser> updateFirebaseUserWithLinkedIn(final LinkedInUser linkedInUser) {
        return Single.create(new SingleOnSubscribe<FirebaseUser>() {
            @Override
            public void subscribe(SingleEmitter<FirebaseUser> emitter) throws Exception {
                // The display name is the first and last name formatted through the
                // name_surname_holder resource. The photo URI is parsed from the LinkedIn picture
                // URL and sent in the same single profile update.
                getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(ResourceHelper.getFormattedString(R.string.name_surname_holder, linkedInUser.getFirstName(), linkedInUser.getLastName()))
                        .setPhotoUri(Uri.parse(linkedInUser.getPictureUrl()))
                        .build())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Logger.debug(TAG, "onSuccess() called with: aVoid = [" + aVoid + "]");
                                // Emits the current user read after the update has succeeded.
                                emitter.onSuccess(getCurrentUser());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (!emitter.isDisposed()) {
                                    BreadcrumbHelper.logException(TAG, "onFailure: ", e);
                                    emitter.onError(e);
                                }
                            }
                        });
            }
        });
    }

    public static GoogleSignInClient createGoogleSignInClient(final Activity activity) {
        // Same options as the Context overload above; only the argument passed to
        // GoogleSignIn.getClient differs.
        return GoogleSignIn.getClient(activity, getGoogleSignInOptions());

    }

    @Override
    public Single<AccessToken> getAccessToken(final boolean refresh) {

        return Single.create(emitter -> {
            // When refresh is true, Firebase fetches a new ID token from the server instead of
            // returning a cached, unexpired one.
            getCurrentUser().getIdToken(refresh)
                    .addOnSuccessListener(getTokenResult -> {
                        Logger.debug(TAG, "onSuccess() called with: getTokenResult = [" + getTokenResult + "]");
                        try {
                            // The uid is read again from the current user when the callback runs.
                            // If that user is gone by then, the exception is caught below and
                            // emitted as an error rather than thrown on the listener thread.
                            final String uid = getCurrentUser().getUid();

                            final String token = getTokenResult.getToken();

                            emitter.onSuccess(new AccessToken(uid, token));
                        } catch (Exception e) {
                            Logger.error(TAG, "getAccessToken: ", e);
                            emitter.onError(e);
                        }
                    })
                    .addOnFailureListener(e -> {
                        // Unlike most handlers in this class, this one does not check for disposal
                        // before emitting the error.
                        BreadcrumbHelper.logException(TAG, "onFailure: ", e);
                        emitter.onError(e);
                    });
        });

    }

    @Override
    public Completable updateAccessToken(final boolean forceRefresh) {
        Logger.debug(TAG, "updateAccessToken() called with: forceRefresh = [" + forceRefresh + "]");
        // Gets the token, stores it in the SessionManager singleton, then returns loadSession(),
        // so completion also waits for the session reload. A missing SessionManager becomes an
        // error, not a silent success.
        return getAccessToken(forceRefresh)
                .flatMapCompletable(accessToken -> {

                    final String newToken = accessToken.getToken();
                    Logger.debug(TAG, "updateAccessToken token received");
                    final SessionManager sessionManager = SessionManager.getInstance();

                    if (sessionManager != null) {
                        // update session manager session
                        sessionManager.setToken(newToken);
                        return sessionManager.loadSession();
                    } else {
                        return Completable.error(new RuntimeException(" sessionManager is null"));
                    }


                });
    }

}
