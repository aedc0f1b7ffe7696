/*
 * Declares account operations. These cover sign-in flows (continue, token login, custom and SSO
 * login, password reset, logout), user create, read, update and delete, and reading and setting
 * the accepted terms version. They also cover upgrading a ghost user with a Facebook, Google,
 * LinkedIn or SSO identity. getSession is the only member that reads Realm and returns live
 * results bound to the caller's Realm.
 */
package com.zalviren.carbon.provider.network.interactor.user;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.FacebookUser;
import com.zalviren.carbon.model.entity.LinkedInUser;
import com.zalviren.carbon.model.entity.ProviderInfo;
import com.zalviren.carbon.model.entity.SSOUser;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.response.BaseUserResponse;
import com.zalviren.carbon.model.response.TermsVersionResponse;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

public interface UserInteractor {

    /**
     * email may be null; provider and uid name the sign-in identity being checked.
     */
    Single<Boolean> continueUser(@Nullable String email, String provider, String uid);

    Single<BaseUserResponse> createUser(User user, ProviderInfo provider);

    Completable deleteUser(long userId);

    Single<User> getMyself();

    /**
     * The RealmResults stay tied to the given Realm and its thread.
     */
    Single<RealmResults<SessionManager>> getSession(Realm realm);

    Single<TermsVersionResponse> getTermsVersion();

    Single<User> getUser(long userId);

    Single<BaseUserResponse> login(String token);

    Single<String> loginWithCustom(String uid, String email, String type, String token);

    Single<String> loginWithSSO(String uid, String email, String token);

    Completable logout();

    Completable sendResetPassword(String email);

    Completable setUserTermsVersion(long version);

    Single<User> updateGhostUserWithFacebook(FacebookUser facebookUser);

    Single<User> updateGhostUserWithGoogle(GoogleSignInAccount googleUser);

    Single<User> updateGhostUserWithLinkedIn(LinkedInUser linkedInUser);

    Single<User> updateGhostUserWithSSO(SSOUser sso);

    /**
     * updateUser and updateUserForNotification both take a User and return the resulting User.
     */
    Single<User> updateUser(User user);

    Single<User> updateUserForNotification(User user);
}
