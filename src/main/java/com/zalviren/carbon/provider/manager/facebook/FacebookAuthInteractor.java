/*
 * Contract for signing in with Facebook from an Activity or a Fragment, with results as RxJava
 * Singles. facebookLogin yields the Facebook LoginResult, firebaseLogin turns one into a
 * FirebaseUser, and loginInternal and retrieveGraphUser yield a FacebookUser. logout comes in
 * Completable and blocking forms, each with or without a boolean.
 */
package com.zalviren.carbon.provider.manager.facebook;

import android.app.Activity;
import androidx.fragment.app.Fragment;

import com.zalviren.carbon.model.entity.FacebookUser;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface FacebookAuthInteractor {

    Single<FirebaseUser> login(Activity activity);

    Single<LoginResult> facebookLogin(Fragment fragment);

    Single<FirebaseUser> login(Fragment fragment);

    Single<LoginResult> facebookLogin(Activity activity);

    Single<FirebaseUser> firebaseLogin(LoginResult loginResult);

    Single<FacebookUser> loginInternal(Activity activity);

    Single<FacebookUser> loginInternal(Fragment context);

    Single<FacebookUser> retrieveGraphUser(LoginResult loginResult);

    CallbackManager getCallbackManager();

    Completable logout(boolean logFirebase);

    Completable logout();

    void logoutSync(boolean logFirebase);

    void logoutSync();
}
