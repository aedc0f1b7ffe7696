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

import dagger.Module;
import dagger.Provides;
import io.reactivex.Single;

/**
 * What the home pages share while home is open: the interactors here listen to the Realtime
 * Database.
 */
@Module
public class HomeControllerModule {

    @Provides
    RealTimeManager provideRealTimeManager() {
        return new RealTimeManager(true);
    }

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
}
