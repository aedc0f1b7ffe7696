/*
 * Implements the user interactor: most public methods take the UserService from a shared Single,
 * call one endpoint and turn its stream into a Single with singleOrError. Requests that carry a
 * push key first resolve the notification key from CarbonAppInfoHelper and set it on the request
 * before it is sent. Returned users go to realmInteractor.loadUser and/or become the session user
 * through SessionManager.setUserAsync. Ghost-user updates fill only the empty fields of the
 * current session user. getMyself falls back to the last stored session user when the network call
 * fails with an offline error.
 */
package com.zalviren.carbon.provider.network.interactor.user;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.FacebookUser;
import com.zalviren.carbon.model.entity.LinkedInUser;
import com.zalviren.carbon.model.entity.ProviderInfo;
import com.zalviren.carbon.model.entity.SSOUser;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.request.ContinueRequest;
import com.zalviren.carbon.model.request.CreateUserRequest;
import com.zalviren.carbon.model.request.CustomTokenRequest;
import com.zalviren.carbon.model.request.ForgotPasswordRequest;
import com.zalviren.carbon.model.request.LoginRequest;
import com.zalviren.carbon.model.request.SSOTokenRequest;
import com.zalviren.carbon.model.request.TermsUserVersionRequest;
import com.zalviren.carbon.model.request.UpdateUserRequest;
import com.zalviren.carbon.model.response.BaseUserResponse;
import com.zalviren.carbon.model.response.ContinueResponse;
import com.zalviren.carbon.model.response.TermsVersionResponse;
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.service.UserService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * All four collaborators are injected and final, so the class keeps no state of its own between
 * calls.
 */
public class UserInteractorImpl implements UserInteractor {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    private final CarbonTelemetryListener telemetry;
    /**
     * Each request flatMaps over this Single to reach the service, then applies singleOrError,
     * which fails if the endpoint emits nothing or more than one item.
     */
    private final Single<UserService> userServiceSingle;
    private final RealmInteractor realmInteractor;
    private final SessionManager sessionManager;

    public UserInteractorImpl(SessionManager mSessionManager,
                              RealmInteractor mRealmInteractor,
                              Single<UserService> mUserServiceSingle, CarbonTelemetryListener telemetry) {
        this.sessionManager = mSessionManager;
        this.realmInteractor = mRealmInteractor;
        this.userServiceSingle = mUserServiceSingle;
        this.telemetry = telemetry;
    }

    /**
     * Returns null for a null uri. A non-empty URL that contains facebook.com gets the
     * high-quality redirect suffix appended. Any other URL has its /s96-c/ segment replaced, e.g.
     * .../s96-c/p.jpg becomes .../sN-c/p.jpg with N = PHOTO_DIMENSION. A URL without that segment
     * comes back unchanged.
     */
    @Nullable
    private String getGoogleAccountPictureUrl(Uri uri) {
        String pictureUrl = null;
        if (uri != null) {
            pictureUrl = uri.toString();

            if (TextUtilsFrame.isNotEmpty(pictureUrl)) {
                if (pictureUrl.contains("facebook.com")) {
                    pictureUrl += FacebookUser.getHighQualityPhotoRedirect();
                } else {
                    // Request the picture at the configured photo dimension
                    pictureUrl = pictureUrl.replace("/s96-c/", "/s" + FacebookUser.PHOTO_DIMENSION + "-c/");
                }
            }
        }

        return pictureUrl;
    }

    /**
     * Mutates the given user in place, setting the email only when it is empty, then stores it as
     * the session user. The emitted value is whatever setUserAsync returns.
     */
    private Single<User> prepareUser(User user, String email) {
        return Single.create(e -> {
            if (TextUtils.isEmpty(user.getEmail())) {
                user.setEmail(email);
            }
            e.onSuccess(user);
        }).flatMap(e -> sessionManager.setUserAsync(user));
    }

    /**
     * Each field is overwritten only when the stored value fails the TextUtilsFrame.isNotEmpty check and
     * the incoming value passes it. The current session user is changed in place and then saved
     * back to the session.
     */
    private Single<User> updateGhostUserDetail(String mFirstName, String mLastName, String mEmail, String mPictureUrl, String mUid) {
        // Example: stored first name empty and incoming first name "x" gives "x". Stored "y" with
        // incoming "x" keeps "y". Stored empty with incoming empty stays empty.
        return SessionManager.getCurrentUserAsync()
                .flatMap(user -> {

                    if (!TextUtilsFrame.isNotEmpty(user.getFirstName()) && TextUtilsFrame.isNotEmpty(mFirstName))
                        user.setFirstName(mFirstName);

                    if (!TextUtilsFrame.isNotEmpty(user.getLastName()) && TextUtilsFrame.isNotEmpty(mLastName))
                        user.setLastName(mLastName);

                    if (!TextUtilsFrame.isNotEmpty(user.getEmail()) && TextUtilsFrame.isNotEmpty(mEmail))
                        user.setEmail(mEmail);

                    if (!TextUtilsFrame.isNotEmpty(user.getPictureUrl()) && TextUtilsFrame.isNotEmpty(mPictureUrl))
                        user.setPictureUrl(mPictureUrl);

                    if (!TextUtilsFrame.isNotEmpty(user.getUid()) && TextUtilsFrame.isNotEmpty(mUid))
                        user.setUid(mUid);

                    return Single.just(user);
                })
                .flatMap(sessionManager::setUserAsync);
    }

    /**
     * andThen subscribes setUserAsync only after loadUser completes, so a failed load leaves the
     * session user untouched and the error reaches the caller.
     */
    private Single<User> updateLocalUser(User user) {
        return realmInteractor
                .loadUser(user)
                .andThen(sessionManager.setUserAsync(user));
    }

    @Override
    public Single<Boolean> continueUser(@Nullable final String email,
                                        final String provider,
                                        final String uid) {
        // Every ".com" in the provider is removed, e.g. "google.com" becomes "google". The
        // response is handed to the private createUser, whose Boolean result tells whether the
        // server reported a conflict.
        return userServiceSingle
                .flatMap(service -> service.continueUser(new ContinueRequest(email, provider.replace(".com", ""), uid))
                        .singleOrError()).flatMap(response -> createUser(response, email));
    }

    @Override
    public Single<BaseUserResponse> createUser(User user, ProviderInfo provider) {
        // providerType has every ".com" removed below, matching what continueUser sends.
        String providerUid = provider.getProviderUid();
        String providerType = provider.getProviderType();

        CreateUserRequest userRequest = new CreateUserRequest();
        userRequest.setToken(user.getToken());
        userRequest.setFirstName(user.getFirstName());
        userRequest.setLastName(user.getLastName());
        userRequest.setTitle(user.getTitle());
        userRequest.setCompany(user.getCompany());
        userRequest.setPictureUrl(user.getPictureUrl());
        userRequest.setBio(user.getBio());
        userRequest.setPlaceAddress(user.getPlaceAddress());
        userRequest.setPlaceId(user.getPlaceId());
        userRequest.setProvider(providerType.replace(".com", ""));
        userRequest.setProviderUid(providerUid);
        // Only ghost users send their local id, as a string, so the server can tie the new account
        // to that ghost.
        if (user.isGhost()) userRequest.setGhostId(String.valueOf(user.getId()));

        // The notification key is resolved first and written into the same request object, so the
        // service call always sees it set.
        return CarbonAppInfoHelper.getNotificationFcmKey()
                .flatMap(notificationId -> {
                    userRequest.setNotificationKey(notificationId);
                    return Single.just(userRequest);
                })
                .flatMap(request -> userServiceSingle
                        .flatMap(service -> service.createUser(request)
                                .singleOrError()));
    }

    @Override
    public Completable deleteUser(long userId) {
        // Telemetry runs only after the delete completes; if the delete fails, trackUserDelete is
        // never subscribed.
        return userServiceSingle
                .flatMap(service -> service.deleteUser(userId)
                        .singleOrError()).ignoreElement()
                .andThen(telemetry.trackUserDelete());
    }

    @Override
    public Single<User> getMyself() {
        // On success the fetched user goes through updateLocalUser, so it is loaded into Realm and
        // becomes the session user.
        return userServiceSingle
                .flatMap(service -> service.getMyself().singleOrError())
                .map(BaseUserResponse::getUser)
                .flatMap(this::updateLocalUser)
                .onErrorResumeNext(throwable -> {
                    Logger.debug(TAG, "apply() called with: throwable = [" + throwable + "]");
                    // Errors that OfflineErrorManager does not treat as offline are passed on
                    // unchanged.
                    if (!OfflineErrorManager.isOfflineError(throwable)) return Single.error(throwable);
                    else {
                        // Offline: fall back to the locally stored session user
                        User user = null;
                        // try-with-resources closes this Realm instance on every path, so
                        // copyObjectProperties is called while it is still open.
                        try (Realm realm = Realm.getDefaultInstance()) {
                            SessionManager session = RealmInteractorImpl.getLastObject(realm, SessionManager.class);
                            if (session != null) {
                                user = session.getUser();
                                if (user != null) {
                                    user = RealmInteractorImpl.copyObjectProperties(realm, user);
                                    if (user != null) {
                                        return Single.just(user);
                                    }
                                }
                            }
                        }
                    }
                    // Reached when offline with no stored session, no session user, or a null
                    // copy. The original network error is then re-emitted.
                    return Single.error(throwable);
                });
    }

    /**
     * The caller supplies the Realm and so controls its lifecycle for as long as the results are
     * used.
     */
    @Override
    public Single<RealmResults<SessionManager>> getSession(Realm realm) {
        return RealmInteractorImpl.fetchRealmResults(realm, SessionManager.class);
    }

    @Override
    public Single<TermsVersionResponse> getTermsVersion() {
        return userServiceSingle.flatMap(service -> service.getUserTermsVersion().singleOrError());
    }

    @Override
    public Single<User> getUser(long userId) {
        // Unlike getMyself, this only passes the fetched user to loadUser and leaves the session
        // user as it was.
        return userServiceSingle
                .flatMap(service -> service.getUser(userId).singleOrError())
                .map(BaseUserResponse::getUser)
                .flatMap(user ->
                        realmInteractor
                                .loadUser(user)
                                .andThen(Single.just(user)));
    }

    @Override
    public Single<BaseUserResponse> login(String token) {
        // The request object is completed with the notification key inside the chain before login
        // is sent.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setToken(token);

        return CarbonAppInfoHelper.getNotificationFcmKey()
                .flatMap(notificationId -> {
                    loginRequest.setNotificationKey(notificationId);
                    return Single.just(loginRequest);
                })
                .flatMap(request -> userServiceSingle
                        .flatMap(service -> service.login(request)
                                .singleOrError()));
    }

    @Override
    public Single<String> loginWithCustom(String uid, String email, String type, String token) {
        CustomTokenRequest customTokenRequest = new CustomTokenRequest();
        customTokenRequest.setUid(uid);
        customTokenRequest.setEmail(email);
        customTokenRequest.setType(type);
        customTokenRequest.setToken(token);

        // Emits the custom token from the response as it is.
        return userServiceSingle
                .flatMap(service -> service.getCustomToken(customTokenRequest)
                        .singleOrError()).flatMap(response -> Single.just(response.getCustomToken()));
    }

    @Override
    public Single<String> loginWithSSO(String uid, String email, String token) {
        SSOTokenRequest request = new SSOTokenRequest();
        request.setUid(uid);
        request.setEmail(email);
        request.setToken(token);

        return userServiceSingle
                .flatMap(service -> service.getSSOToken(request)
                        .singleOrError())
                .flatMap(response -> {
                    // A null token becomes "" because an RxJava Single cannot emit null.
                    String cToken = response.getCustomToken();
                    return Single.just(cToken == null ? "" : cToken);
                });
    }

    @Override
    public Completable logout() {
        // The steps run in order: server logout, leave-event telemetry, then logout telemetry. A
        // failure at any step skips the steps after it.
        return userServiceSingle
                .flatMap(service -> service.logout()
                        .singleOrError()).ignoreElement()
                .andThen(telemetry.trackEventLeaveAsync())
                .andThen(telemetry.trackLogout());
    }

    @Override
    public Completable sendResetPassword(String email) {
        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
        forgotPasswordRequest.setEmail(email);

        // The server response is discarded; only completion or error reaches the caller.
        return userServiceSingle
                .flatMap(service -> service.forgotPassword(forgotPasswordRequest)
                        .singleOrError()).ignoreElement();
    }

    @Override
    public Completable setUserTermsVersion(long version) {
        // Like sendResetPassword, only success or failure of the call is reported.
        return userServiceSingle.flatMap(service -> service.setUserTermsVersion(new TermsUserVersionRequest(version))
                .singleOrError()).ignoreElement();
    }

    @Override
    public Single<User> updateGhostUserWithFacebook(FacebookUser facebookUser) {
        // Facebook profile fields map directly onto the ghost-user update.
        return updateGhostUserDetail(facebookUser.getFirstName(),
                facebookUser.getLastName(),
                facebookUser.getEmail(),
                facebookUser.getPictureUrl(),
                facebookUser.getUid());
    }

    @Override
    public Single<User> updateGhostUserWithGoogle(GoogleSignInAccount googleUser) {
        // Google's given and family names become first and last name, and the photo URL is resized
        // or redirected by getGoogleAccountPictureUrl.
        return updateGhostUserDetail(googleUser.getGivenName(),
                googleUser.getFamilyName(),
                googleUser.getEmail(),
                getGoogleAccountPictureUrl(googleUser.getPhotoUrl()),
                googleUser.getId());
    }

    @Override
    public Single<User> updateGhostUserWithLinkedIn(LinkedInUser linkedInUser) {
        // LinkedIn profile fields map directly onto the ghost-user update.
        return updateGhostUserDetail(linkedInUser.getFirstName(),
                linkedInUser.getLastName(),
                linkedInUser.getEmail(),
                linkedInUser.getPictureUrl(),
                linkedInUser.getUid());
    }

    @Override
    public Single<User> updateGhostUserWithSSO(SSOUser sso) {
        // The SSO profile has a single name, so the whole name goes into the first name and an
        // empty string is passed as the last name.
        return updateGhostUserDetail(sso.getName(),
                "",
                sso.getEmail(),
                sso.getPhotoURL(),
                sso.getUid());
    }

    @Override
    public Single<User> updateUser(User user) {
        // Both public variants delegate to the private updateUser below.
        return updateUser(user, false);
    }

    @Override
    public Single<User> updateUserForNotification(User user) {
        return updateUser(user, true);
    }

    private Single<User> updateUser(User user, boolean forNotification) {
        // The request is built from the user up front. The notification key is added before
        // sending, and the server's returned user, not the argument, is passed to updateLocalUser.
        UpdateUserRequest request = new UpdateUserRequest(user);
        return CarbonAppInfoHelper.getNotificationFcmKey()
                .flatMap(notificationId -> {
                    request.setNotificationKey(notificationId);
                    return Single.just(request);
                })
                .flatMap(updateUserRequest -> {
                    return userServiceSingle
                            .flatMap(service -> service.updateUser(user.getId(), updateUserRequest)
                                    .singleOrError()).<User>flatMap(updateUserResponse -> Single.just(updateUserResponse.getUser()))
                            .flatMap(this::updateLocalUser);
                });
    }

    private Single<Boolean> createUser(ContinueResponse response, String email) {
        // Any retCode other than this literal, including null, counts as a conflict.
        final boolean isConflict = !"20101013".equals(response.getRetCode());
        User user = response.getUser();

        // A missing user is replaced by a new empty User, so prepareUser still runs. For a
        // conflict, the returned user's token is cleared before it is stored.
        if (user == null) {
            user = new User();
        } else if (isConflict) {
            user.setToken("");
        }

        // The stored user is dropped after prepareUser succeeds. ignoreElement and toSingle make
        // the result the conflict flag, e.g. a matching retCode emits false.
        return Single.just(user)
                .flatMap(localUser -> prepareUser(localUser, email))
                .ignoreElement()
                .toSingle(() -> isConflict);
    }
}
