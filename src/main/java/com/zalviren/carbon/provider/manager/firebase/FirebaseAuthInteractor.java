/*
 * Contract for accounts through Firebase Authentication and Google Sign-In, with results as RxJava
 * Single or Completable. Email and password, a Google account or a custom token lead to a
 * FirebaseUser or the app's AccessToken. Password reset, email change, sign-out, revoke and
 * account removal sit beside these.
 */
package com.zalviren.carbon.provider.manager.firebase;

import android.content.Intent;

import com.zalviren.carbon.model.entity.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface FirebaseAuthInteractor {

    /**
     * FirebaseAuth keeps a listener added here until removeAuthStateListener is called with the
     * same one.
     */
    void addAuthStateListener(FirebaseAuth.AuthStateListener authStateListener);

    Single<AuthResult> authWithCredential(AuthCredential authCredential);

    Single<List<String>> fetchSignInMethodsForEmail(String email);

    Single<AccessToken> getAccessToken();

    FirebaseUser getCurrentUser();

    /**
     * Takes a Google sign-in Task and yields its account once the task resolves.
     */
    Single<GoogleSignInAccount> getGoogleSignInAccount(Task<GoogleSignInAccount> task);

    GoogleSignInClient getGoogleSignInClient();

    Single<Boolean> isEmailExistWithProvider(String email);

    Completable removeAccount();

    void removeAuthStateListener(FirebaseAuth.AuthStateListener authStateListener);

    Completable resetPassword(String email);

    Completable revokeAccessFromGooglePlus();

    Single<AccessToken> signInFirebase(String email, String password);

    Single<FirebaseUser> signInFirebaseWithAccount(GoogleSignInAccount acct);

    Single<FirebaseUser> signInFirebaseWithData(Intent data);

    Single<GoogleSignInAccount> signInGoogleWithData(Intent data);

    Single<FirebaseUser> signInWithCustomToken(String customToken);

    Completable signOutFromFirebase();

    Completable signOutFromGooglePlus();

    Single<AccessToken> signUpFirebase(String email, String password);

    Completable updateAccessToken();

    Single<FirebaseUser> updateCurrentUserEmail(String email);

    Single<AccessToken> getAccessToken(boolean refresh);

    Completable updateAccessToken(boolean forceRefresh);
}
