package com.zalviren.carbon.dagger.controller.welcome;

import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.view.welcome.WelcomePresenter;

import dagger.internal.Preconditions;

/**
 * Written by hand in the form Dagger generates; nothing here is scoped, so each call makes its
 * own objects.
 */
public final class DaggerWelcomeControllerComponent implements WelcomeControllerComponent {
  private final WelcomeControllerModule welcomeControllerModule;

  private final AppComponent appComponent;

  private DaggerWelcomeControllerComponent(WelcomeControllerModule welcomeControllerModuleParam,
      AppComponent appComponentParam) {
    this.welcomeControllerModule = welcomeControllerModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public WelcomePresenter welcomePresenter() {
    return welcomeControllerModule.provideWelcomePresenter(appComponent.sessionManager(),
        welcomeControllerModule.provideUserInteractor(appComponent.sessionManager(),
            appComponent.realmInteractor(), appComponent.carbonNetworkManagerSingle(),
            appComponent.carbonTelemetryListener()),
        welcomeControllerModule.provideLinkedInAuthInteractor(),
        welcomeControllerModule.provideSingleSignOnInteractor(),
        appComponent.carbonTelemetryListener());
  }

  public static final class Builder {
    private WelcomeControllerModule welcomeControllerModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder welcomeControllerModule(WelcomeControllerModule welcomeControllerModule) {
      this.welcomeControllerModule = Preconditions.checkNotNull(welcomeControllerModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public WelcomeControllerComponent build() {
      if (welcomeControllerModule == null) {
        this.welcomeControllerModule = new WelcomeControllerModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerWelcomeControllerComponent(welcomeControllerModule, appComponent);
    }
  }
}
