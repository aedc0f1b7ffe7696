/*
 * Provides the app-wide object graph: JSON, Realm access, the stored session, telemetry, a lazily
 * built network manager and the interactors that use it. Singleton bindings are shared by every
 * consumer. Interactors, presenters and the Firebase and crypto helpers are rebuilt on each
 * request. Network-facing interactors receive Singles mapped to one service each, all derived from
 * the one cached Single, so they end up on a single CarbonNetworkManager.
 */
package com.zalviren.carbon.dagger.core;

import android.app.Application;

import com.zalviren.carbon.provider.manager.firestore.crypto.CryptoInteractor;
import com.zalviren.carbon.provider.manager.firestore.crypto.CryptoInteractorImpl;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractorImpl;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.segment.SegmentManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.CarbonNetworkManager;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.meeting.MeetingInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractorImpl;
import com.zalviren.carbon.view.splash.SplashActivityPresenter;
import com.zalviren.carbon.view.splash.SplashActivityPresenterImpl;
import com.google.gson.Gson;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Single;
import io.realm.Realm;

/**
 * What the whole app shares. The interactors made here keep no change listeners; the home
 * controller makes its own listening ones.
 */
@Module
public class AppModule {

    /**
     * Used only by provideFirebaseAuthInteractor.
     */
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    RealmInteractor provideRealmInteractor() {
        return new RealmInteractorImpl();
    }

    /**
     * Holds the session that the last sign-in stored in Realm, if any.
     */
    @Provides
    @Singleton
    SessionManager provideSessionManager(RealmInteractor realmInteractor) {
        // Starts as a new, unmanaged SessionManager; stored values are copied onto it, so the
        // returned object stays usable after the Realm below is closed.
        SessionManager sessionManager = new SessionManager(realmInteractor);
        // Try-with-resources closes this Realm before returning. Realm must already be
        // initialised, and this runs on whichever thread first asks for the session.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Takes the first stored session, if any. With nothing stored, the manager is returned
            // without setToken or setUser being called.
            SessionManager stored = realm.where(SessionManager.class).findFirst();
            if (stored != null) {
                sessionManager.setToken(stored.getToken());
                if (stored.getUser() != null) {
                    // copyFromRealm detaches the user from the Realm; storing the managed object
                    // would leave it invalid once the Realm closes. A stored session without a
                    // user restores only its token.
                    sessionManager.setUser(realm.copyFromRealm(stored.getUser()));
                }
            }
        }
        return sessionManager;
    }

    @Provides
    @Singleton
    CarbonTelemetryListener provideCarbonTelemetryListener() {
        // Returns the existing SegmentManager.instance rather than building one, so whatever that
        // static field holds at the first request becomes the app's listener.
        return SegmentManager.instance;
    }

    @Provides
    @Singleton
    Single<CarbonNetworkManager> provideCarbonNetworkManagerSingle(Gson gson, SessionManager sessionManager) {
        // fromCallable defers building CarbonNetworkManager until the first subscription, and
        // cache() keeps that one instance for every later subscriber. If construction throws, the
        // error is cached and replayed too. The token function ignores its input and reads the
        // session's token at each call, so it returns a token set after this point.
        return Single.fromCallable(() -> new CarbonNetworkManager(gson, input -> sessionManager.getToken())).cache();
    }

    @Provides
    @Singleton
    RealTimeManager provideRealTimeManager() {
        return new RealTimeManager();
    }

    @Provides
    @Singleton
    CarbonReviewManager provideCarbonReviewManager() {
        return new CarbonReviewManager();
    }

    @Provides
    FirebaseAuthInteractor provideFirebaseAuthInteractor() {
        // Unscoped: each request builds a new Firebase interactor around the application.
        return new FirebaseAuthInteractorImpl(application);
    }

    @Provides
    @Singleton
    AttendeeHolderInteractor provideAttendeeHolderInteractor() {
        return new AttendeeHolderInteractorImpl();
    }

    @Provides
    UserInteractor provideUserInteractor(SessionManager sessionManager, RealmInteractor realmInteractor,
                                         Single<CarbonNetworkManager> networkManagerSingle,
                                         CarbonTelemetryListener telemetry) {
        // Same construction as WelcomeControllerModule's binding; the user service is mapped from
        // the shared Single and read only on subscription.
        return new UserInteractorImpl(sessionManager, realmInteractor,
                networkManagerSingle.map(CarbonNetworkManager::getUserService), telemetry);
    }

    @Provides
    EventInteractor provideEventInteractor(SessionManager sessionManager, RealmInteractor realmInteractor,
                                           Single<CarbonNetworkManager> networkManagerSingle,
                                           RealTimeManager realTimeManager, CarbonReviewManager carbonReviewManager,
                                           CarbonTelemetryListener telemetry,
                                           AttendeeHolderInteractor attendeeHolderInteractor) {
        // Two Singles are derived from the same cached network manager, one for the event service
        // and one for the announcement GraphQL service, so both reach one CarbonNetworkManager.
        return new EventInteractorImpl(sessionManager, realmInteractor,
                networkManagerSingle.map(CarbonNetworkManager::getEventService), realTimeManager,
                carbonReviewManager, telemetry, attendeeHolderInteractor,
                networkManagerSingle.map(CarbonNetworkManager::getAnnouncementGraphQlService));
    }

    @Provides
    ConnectionInteractor provideConnectionInteractor(Single<CarbonNetworkManager> networkManagerSingle,
                                                     RealTimeManager realTimeManager) {
        // The meeting interactor is built inline and never bound, so it exists only inside the
        // connection interactor. Both use the same singleton RealTimeManager.
        return new ConnectionInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getConnectionService),
                new MeetingInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getMeetingService),
                        realTimeManager), realTimeManager);
    }

    @Provides
    CryptoInteractor provideCryptoInteractor() {
        return new CryptoInteractorImpl();
    }

    @Provides
    SplashActivityPresenter provideSplashActivityPresenter(SessionManager sessionManager,
                                                           UserInteractor userInteractor,
                                                           EventInteractor eventInteractor,
                                                           ConnectionInteractor connectionInteractor,
                                                           CryptoInteractor cryptoInteractor,
                                                           CarbonReviewManager carbonReviewManager,
                                                           CarbonTelemetryListener telemetry,
                                                           FirebaseAuthInteractor firebaseAuthInteractor) {
        // Unscoped: each presenter receives freshly built user, event, connection, crypto and
        // Firebase interactors, but the shared session, CarbonReviewManager and telemetry.
        return new SplashActivityPresenterImpl(sessionManager, userInteractor, eventInteractor,
                connectionInteractor, cryptoInteractor, carbonReviewManager, telemetry,
                firebaseAuthInteractor);
    }
}
