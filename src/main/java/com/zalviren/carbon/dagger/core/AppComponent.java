/*
 * Root Dagger graph of the app, a singleton-scoped component built from AppModule. Its methods are
 * the only app-wide objects that dependent components such as WelcomeControllerComponent can
 * reach; AppModule bindings not listed here, such as RealTimeManager, stay internal. All but
 * splashActivityPresenter return singletons.
 */
package com.zalviren.carbon.dagger.core;

import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.CarbonNetworkManager;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.view.splash.SplashActivityPresenter;
import com.google.gson.Gson;

import javax.inject.Singleton;

import dagger.Component;
import io.reactivex.Single;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    Gson gson();

    RealmInteractor realmInteractor();

    SessionManager sessionManager();

    CarbonTelemetryListener carbonTelemetryListener();

    Single<CarbonNetworkManager> carbonNetworkManagerSingle();

    CarbonReviewManager carbonReviewManager();

    AttendeeHolderInteractor attendeeHolderInteractor();

    SplashActivityPresenter splashActivityPresenter();
}
