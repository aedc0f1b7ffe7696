/*
 * Supplies the network-backed interactors that the home subcomponents inject. Each provider takes
 * the Single<CarbonNetworkManager> and maps it to the one service it needs, so a service is
 * reached only when something subscribes to the mapped Single. This module provides none of
 * SessionManager, RealmInteractor, CarbonReviewManager, CarbonTelemetryListener,
 * AttendeeHolderInteractor or the Single itself, so Dagger can resolve them only through
 * AppComponent's provision methods. No provider is scoped, so every injection point receives new
 * objects.
 */
package com.zalviren.carbon.dagger.controller.home;

import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.CarbonNetworkManager;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractorImpl;

import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor;
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractorImpl;
import com.zalviren.carbon.provider.manager.firestore.crypto.CryptoInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.videochat.VideoChatInteractor;
import com.zalviren.carbon.provider.network.interactor.videochat.VideoChatInteractorImpl;

import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.meeting.MeetingInteractor;
import com.zalviren.carbon.provider.network.interactor.meeting.MeetingInteractorImpl;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Single;

/**
 * What the home pages share while home is open: the interactors here listen to the Realtime
 * Database.
 */
@Module
public class HomeControllerModule {

    /**
     * Unscoped, so each interactor request gets its own RealTimeManager;
     * provideConnectionInteractor is the only provider here that hands one instance to two
     * objects.
     */
    @Provides
    RealTimeManager provideRealTimeManager() {
        return new RealTimeManager(true);
    }

    /**
     * Both service Singles passed in come from the same networkManagerSingle, one mapped to the
     * event service and one to the announcement GraphQL service.
     */
    @Provides
    EventInteractor provideEventInteractor(SessionManager sessionManager, RealmInteractor realmInteractor,
                                           Single<CarbonNetworkManager> networkManagerSingle,
                                           RealTimeManager realTimeManager, CarbonReviewManager carbonReviewManager,
                                           CarbonTelemetryListener telemetry,
                                           AttendeeHolderInteractor attendeeHolderInteractor) {
        return new EventInteractorImpl(sessionManager, realmInteractor,
                networkManagerSingle.map(CarbonNetworkManager::getEventService), realTimeManager,
                carbonReviewManager, telemetry, attendeeHolderInteractor,
                networkManagerSingle.map(CarbonNetworkManager::getAnnouncementGraphQlService), true);
    }

    /**
     * Builds a UserInteractorImpl and a CryptoInteractorImpl just for this FirestoreInteractorImpl
     * instead of taking them from the graph, so no other binding can replace them.
     */
    @Provides
    FirestoreInteractor provideFirestoreInteractor(SessionManager sessionManager, RealmInteractor realmInteractor,
                                                   Single<CarbonNetworkManager> networkManagerSingle,
                                                   CarbonTelemetryListener telemetry) {
        return new FirestoreInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getFirestoreService),
                new UserInteractorImpl(sessionManager, realmInteractor,
                        networkManagerSingle.map(CarbonNetworkManager::getUserService), telemetry),
                new CryptoInteractorImpl());
    }

    /**
     * Wraps only the attendee service mapped from the network manager Single, with no
     * RealTimeManager.
     */
    @Provides
    AttendeeInteractor provideAttendeeInteractor(Single<CarbonNetworkManager> networkManagerSingle) {
        return new AttendeeInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getAttendeeService));
    }

    /**
     * The nested MeetingInteractorImpl uses the two-argument constructor and shares the
     * RealTimeManager given to ConnectionInteractorImpl; it is separate from the MeetingInteractor
     * binding below.
     */
    @Provides
    ConnectionInteractor provideConnectionInteractor(Single<CarbonNetworkManager> networkManagerSingle,
                                                     RealTimeManager realTimeManager) {
        return new ConnectionInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getConnectionService),
                new MeetingInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getMeetingService),
                        realTimeManager), realTimeManager);
    }

    /**
     * Uses the three-argument constructor with true, so an injected MeetingInteractor is built
     * differently from the one nested inside ConnectionInteractor.
     */
    @Provides
    MeetingInteractor provideMeetingInteractor(Single<CarbonNetworkManager> networkManagerSingle,
                                               RealTimeManager realTimeManager) {
        return new MeetingInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getMeetingService),
                realTimeManager, true);
    }

    /**
     * Serves any subcomponent that injects VideoChatInteractor; EventLandingModule builds its own
     * instance for VideoRoomListPresenter instead of using this binding.
     */
    @Provides
    VideoChatInteractor provideVideoChatInteractor(Single<CarbonNetworkManager> networkManagerSingle) {
        return new VideoChatInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getVideoChatService));
    }
}
