/*
 * Implements AppComponent by wiring AppModule's methods into providers. initialize fills every
 * provider, yet nothing is built until a provision method is called, and each singleton lambda
 * then fetches its dependencies through the other providers. For example, the first
 * carbonNetworkManagerSingle call creates Gson, then the RealmInteractor, then the session manager
 * read from Realm, and returns the Single. The network manager itself still waits for a
 * subscriber, and later calls return the same Single.
 */
package com.zalviren.carbon.dagger.core;

import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.CarbonNetworkManager;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.view.splash.SplashActivityPresenter;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.Single;

import javax.inject.Provider;

/**
 * Written by hand in the form Dagger generates: singletons behind DoubleCheck providers, the
 * others made by the module on each call.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Kept for the unscoped bindings, which call the module directly on each request.
   */
  private final AppModule appModule;

  private Provider<Gson> provideGsonProvider;

  private Provider<RealmInteractor> provideRealmInteractorProvider;

  private Provider<SessionManager> provideSessionManagerProvider;

  private Provider<CarbonTelemetryListener> provideCarbonTelemetryListenerProvider;

  private Provider<Single<CarbonNetworkManager>> provideCarbonNetworkManagerSingleProvider;

  private Provider<RealTimeManager> provideRealTimeManagerProvider;

  private Provider<CarbonReviewManager> provideCarbonReviewManagerProvider;

  private Provider<AttendeeHolderInteractor> provideAttendeeHolderInteractorProvider;

  private DaggerAppComponent(AppModule appModuleParam) {
    this.appModule = appModuleParam;
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The lambdas read the provider fields when invoked, not when created. Assignment order here
   * therefore does not matter, as long as initialize finishes before any get().
   */
  private void initialize(final AppModule appModuleParam) {
    // DoubleCheck.provider memoises the first result under a lock, so concurrent first calls still
    // share one instance.
    this.provideGsonProvider = DoubleCheck.provider(appModuleParam::provideGson);
    this.provideRealmInteractorProvider = DoubleCheck.provider(appModuleParam::provideRealmInteractor);
    this.provideSessionManagerProvider = DoubleCheck.provider(
        () -> appModuleParam.provideSessionManager(provideRealmInteractorProvider.get()));
    this.provideCarbonTelemetryListenerProvider =
        DoubleCheck.provider(appModuleParam::provideCarbonTelemetryListener);
    this.provideCarbonNetworkManagerSingleProvider = DoubleCheck.provider(
        () -> appModuleParam.provideCarbonNetworkManagerSingle(provideGsonProvider.get(),
            provideSessionManagerProvider.get()));
    this.provideRealTimeManagerProvider = DoubleCheck.provider(appModuleParam::provideRealTimeManager);
    this.provideCarbonReviewManagerProvider =
        DoubleCheck.provider(appModuleParam::provideCarbonReviewManager);
    this.provideAttendeeHolderInteractorProvider =
        DoubleCheck.provider(appModuleParam::provideAttendeeHolderInteractor);
  }

  @Override
  public Gson gson() {
    return provideGsonProvider.get();
  }

  @Override
  public RealmInteractor realmInteractor() {
    return provideRealmInteractorProvider.get();
  }

  @Override
  public SessionManager sessionManager() {
    return provideSessionManagerProvider.get();
  }

  @Override
  public CarbonTelemetryListener carbonTelemetryListener() {
    return provideCarbonTelemetryListenerProvider.get();
  }

  @Override
  public Single<CarbonNetworkManager> carbonNetworkManagerSingle() {
    return provideCarbonNetworkManagerSingleProvider.get();
  }

  @Override
  public CarbonReviewManager carbonReviewManager() {
    return provideCarbonReviewManagerProvider.get();
  }

  /**
   * Unscoped, so each splash presenter gets a new Firebase interactor.
   */
  private FirebaseAuthInteractor firebaseAuthInteractor() {
    return appModule.provideFirebaseAuthInteractor();
  }

  @Override
  public AttendeeHolderInteractor attendeeHolderInteractor() {
    return provideAttendeeHolderInteractorProvider.get();
  }

  @Override
  public SplashActivityPresenter splashActivityPresenter() {
    // Each call builds a new presenter and new unscoped interactors for it, while the singleton
    // getters return the same objects every time. RealTimeManager comes from its provider
    // directly, as AppComponent has no method for it.
    return appModule.provideSplashActivityPresenter(
        sessionManager(),
        appModule.provideUserInteractor(sessionManager(), realmInteractor(),
            carbonNetworkManagerSingle(), carbonTelemetryListener()),
        appModule.provideEventInteractor(sessionManager(), realmInteractor(),
            carbonNetworkManagerSingle(), provideRealTimeManagerProvider.get(), carbonReviewManager(),
            carbonTelemetryListener(), attendeeHolderInteractor()),
        appModule.provideConnectionInteractor(carbonNetworkManagerSingle(),
            provideRealTimeManagerProvider.get()),
        appModule.provideCryptoInteractor(),
        carbonReviewManager(),
        carbonTelemetryListener(),
        firebaseAuthInteractor());
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Required, because AppModule needs an Application and so has no default; a null argument
      // throws NullPointerException here.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException when appModule was never set.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
