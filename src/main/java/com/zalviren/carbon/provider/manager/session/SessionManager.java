/*
 * Keeps the signed-in session, meaning the key, token and user, as a Realm model object, and
 * provides static helpers for reading the current user and for tearing the session down on
 * sign-out. Every field read and write goes through the realmGet$/realmSet$ accessors, which plain
 * fields back here. clearSessionTask runs a fixed chain of steps on the io scheduler. It posts a
 * listener event, signs out of Firebase and posts two bus events, pausing after each event. It
 * then clears review, reminder, session, telemetry and messaging state. clearSession and
 * loadSession use the interactor that only the injected constructor sets.
 */
package com.zalviren.carbon.provider.manager.session;

import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.event.ClearSessionEvent;
import com.zalviren.carbon.model.event.RemoveChangeListenerEvent;
import com.zalviren.carbon.model.event.UpdateFirebaseAuthStateListenerEvent;
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper;
import com.zalviren.carbon.provider.helper.ReminderHelper;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractorImpl;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.service.remote.fcm.FMS;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.segment.analytics.Analytics;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.base.BaseView;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_zalviren_carbon_provider_manager_session_SessionManagerRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Realm stores this class as a model through RealmModel and the proxy interface rather than by
 * extending RealmObject.
 */
@RealmClass
public class SessionManager implements RealmModel,
        com_zalviren_carbon_provider_manager_session_SessionManagerRealmProxyInterface {

    @Ignore
    private static final String TAG = "SessionManager";

    /**
     * Pause in milliseconds, timed on the main thread, after each of the two session-teardown
     * events.
     */
    private static final int DELAY = 250;

    /**
     * Both constructors assign the app id here, so every instance built by them carries the same
     * primary key value.
     */
    @PrimaryKey
    private int id;
    private String token;
    @RealmInteractorImpl.SkipDelete
    private User user;

    /**
     * Kept out of the stored schema and null after the no-argument constructor, so clearSession
     * and loadSession need an instance made by the injected constructor.
     */
    @Ignore
    private RealmInteractor realmInteractor;

    /**
     * Realm model classes need a public no-argument constructor.
     */
    public SessionManager() {
        // The object context is injected first, so the following realmSet$ call acts on a proxy
        // that is ready.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(CarbonAppInfoHelper.getAppId());
    }

    @Inject
    public SessionManager(RealmInteractor realmInteractor) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(CarbonAppInfoHelper.getAppId());
        this.realmInteractor = realmInteractor;
    }

    // region Static Methods
    public static Completable clearSessionTask(final EventBusManager eventBus,
                                               final CarbonReviewManager carbonReviewManager,
                                               final SessionManager sessionManager,
                                               final CarbonTelemetryListener carbonTelemetryListener) {
        // Same chain with a Firebase auth interactor built on the application instance.
        return clearSessionTask(new FirebaseAuthInteractorImpl(CarbonApp.getInstance()), eventBus,
                carbonReviewManager, sessionManager, carbonTelemetryListener);
    }

    public static Completable clearSessionTask(final FirebaseAuthInteractor firebaseAuthInteractor,
                                               final EventBusManager eventBus,
                                               final CarbonReviewManager carbonReviewManager,
                                               final SessionManager sessionManager,
                                               final CarbonTelemetryListener carbonTelemetryListener) {
        // The order matters. The auth-state listener is turned off before sign-out, and change
        // listeners are removed before the data they watch is deleted. The old messaging instance
        // id is deleted before a new token is fetched, and that token's value is dropped.
        return fireUpdateFirebaseAuthStateListenerEvent(eventBus, false)
                .andThen(firebaseAuthInteractor.signOutFromFirebase())
                .andThen(fireRemoveChangeListenerEvent(eventBus))
                .andThen(fireClearSessionEvent(eventBus))
                .andThen(carbonReviewManager.clearReviewInstanceAsync())
                .andThen(ReminderHelper.cancelReminders())
                .andThen(sessionManager.clearSession())
                .andThen(carbonTelemetryListener.unIdentify())
                .andThen(FMS.deleteInstanceId())
                .andThen(FMS.getFirebaseToken().ignoreElement())
                .subscribeOn(Schedulers.io());
    }

    public static Completable fireUpdateFirebaseAuthStateListenerEvent(final EventBusManager eventBus,
                                                                       final boolean isEnable) {
        // The post happens on whatever thread subscribes, and the Completable finishes right after
        // it.
        return Completable.create(emitter -> {
            eventBus.post(new UpdateFirebaseAuthStateListenerEvent(isEnable));

            emitter.onComplete();
        });
    }

    private static Completable fireRemoveChangeListenerEvent(final EventBusManager eventBus) {
        // The timer runs after the post completes, which gives main-thread subscribers 250 ms
        // before the next step in the chain.
        return Completable.create(emitter -> {
            eventBus.post(new RemoveChangeListenerEvent());

            emitter.onComplete();
        }).concatWith(Completable.timer(DELAY, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()));
    }

    private static Completable fireClearSessionEvent(final EventBusManager eventBus) {
        return Completable.create(emitter -> {
            eventBus.post(new ClearSessionEvent());

            emitter.onComplete();
        }).concatWith(Completable.timer(DELAY, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()));
    }

    public static SessionManager getInstance() {
        // Each call resolves the instance from the application component.
        return CarbonApp.getInstance().getAppComponent().sessionManager();
    }

    public static String getAnonymousId() {
        // Reads the anonymous id from the Segment Analytics context traits.
        return Analytics.with(CarbonApp.getInstance()).getAnalyticsContext().traits().anonymousId();
    }

    @Nullable
    public static FirebaseUser getCurrentFirebaseUser() {
        // Returns null when no Firebase user is signed in.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static User getCurrentUser() {
        User user = getInstance().getUser();

        // A missing stored user is logged with a stack trace, and a raw user is returned instead
        // of null.
        if (user == null) {
            Logger.error(TAG, "getCurrentUser: myself is null", new NullPointerException());

            return User.getRawUser();
        }

        final FirebaseUser firebaseUser = getCurrentFirebaseUser();

        // Writes the live Firebase uid onto the stored user object itself, so the change affects
        // every holder of that reference.
        if (firebaseUser != null) {
            user.setUid(firebaseUser.getUid());
        }

        return user;
    }

    public static Single<User> getCurrentUserAsync() {
        return getInstance().getUserAsync();
    }

    public static <T extends BaseView> Completable showSessionNotValidDialog(final T baseView) {
        // The dialog completes the Completable on any integer result, whatever button value
        // arrives.
        return Completable.create(emitter -> baseView.showInfoDialog(R.string.session_not_valid_title,
                R.string.session_not_valid_message, new OnAsyncSetter() {
            @Override
            public void onIntegerResult(final int input) {
                Logger.debug(TAG, "onIntegerResult() called with: input = [" + input + "]");

                // Skips completion if the subscriber has already disposed, for example when the
                // screen was closed first.
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        })).subscribeOn(AndroidSchedulers.mainThread());
    }
    // endregion

    public Completable clearSession() {
        // The user and token are nulled on this object before the interactor's deleteAll runs, so
        // the in-memory copy is empty even if the delete fails.
        return Completable.create(emitter -> {
            realmSet$user(null);
            setToken(null);

            emitter.onComplete();
        }).concatWith(realmInteractor.deleteAll());
    }

    public String getToken() {
        return realmGet$token();
    }

    public void setToken(final String token) {
        realmSet$token(token);
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(final User user) {
        Logger.debug(TAG, "setUser() called with: inputUser = [" + user + "]");

        // Throws NullPointerException for null input, unlike setUserAsync, which reports the same
        // case as an error signal.
        Objects.requireNonNull(user, "Input user is null");

        realmSet$user(user);
    }

    public Single<User> getUserAsync() {
        // A Single cannot emit null, so a missing user becomes an error that subscribers must
        // handle.
        return Single.create(emitter -> {
            if (realmGet$user() != null) {
                emitter.onSuccess(realmGet$user());
            } else {
                emitter.onError(new NullPointerException("User is null"));
            }
        });
    }

    public Single<User> setUserAsync(final User inputUser) {
        Logger.debug(TAG, "setUserAsync() called with: inputUser = [" + inputUser + "]");

        return Single.create(emitter -> {
            // A null argument errors the Single and leaves the stored user unchanged.
            if (inputUser != null) {
                realmSet$user(inputUser);

                emitter.onSuccess(realmGet$user());
            } else {
                emitter.onError(new NullPointerException("Input user is null"));
            }
        });
    }

    public Completable loadSession() {
        Logger.debug(TAG, "loadSession() called");

        // Passes this instance to the interactor.
        return realmInteractor.loadSession(this);
    }

    /**
     * Plain field access here; a Realm proxy subclass overrides these accessors to read and write
     * stored data.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public User realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$user(User user) {
        this.user = user;
    }
}
