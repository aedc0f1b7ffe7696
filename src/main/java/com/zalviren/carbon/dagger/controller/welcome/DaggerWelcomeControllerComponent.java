/*
 * Implements the welcome flow's component by calling WelcomeControllerModule's provider methods
 * directly and pulling shared objects from an AppComponent. The private constructor only stores
 * the two, so nothing is built until welcomePresenter or an inject method runs. Each of those then
 * builds its own chain anew. The session, Realm, network and telemetry objects come from
 * appComponent, which with DaggerAppComponent returns the same singletons on every call.
 */
package com.zalviren.carbon.dagger.controller.welcome;

import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.view.welcome.WelcomePresenter;

import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.zalviren.carbon.view.welcome.forgot.ForgotPasswordFragment;
import com.zalviren.carbon.view.welcome.forgot.ForgotPasswordFragmentPresenterImpl;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;
import com.zalviren.carbon.view.welcome.info.UserInfoFragmentPresenterImpl;
import com.zalviren.carbon.view.welcome.password.PasswordFragment;
import com.zalviren.carbon.view.welcome.password.PasswordFragmentPresenterImpl;
import com.drarerex.frame.provider.manager.OpenUriProvider;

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
    // Builds a UserInteractor inline rather than through userInteractor(); the result is the same.
    // The presenter gets a LinkedIn and a single sign-on interactor that no other method receives.
    return welcomeControllerModule.provideWelcomePresenter(appComponent.sessionManager(),
        welcomeControllerModule.provideUserInteractor(appComponent.sessionManager(),
            appComponent.realmInteractor(), appComponent.carbonNetworkManagerSingle(),
            appComponent.carbonTelemetryListener()),
        welcomeControllerModule.provideLinkedInAuthInteractor(),
        welcomeControllerModule.provideSingleSignOnInteractor(),
        appComponent.carbonTelemetryListener());
  }

  /**
   * Shared by the inject methods, so each fragment presenter gets its own UserInteractor wired to
   * the app component's session, Realm, network manager Single and telemetry.
   */
  private UserInteractor userInteractor() {
    return welcomeControllerModule.provideUserInteractor(appComponent.sessionManager(),
        appComponent.realmInteractor(), appComponent.carbonNetworkManagerSingle(),
        appComponent.carbonTelemetryListener());
  }

  @Override
  public void inject(ForgotPasswordFragment forgotPasswordFragment) {
    forgotPasswordFragment.presenterForgotPassword = new ForgotPasswordFragmentPresenterImpl(userInteractor());
  }

  @Override
  public void inject(UserInfoFragment userInfoFragment) {
    userInfoFragment.presenterUserInfo = new UserInfoFragmentPresenterImpl(appComponent.sessionManager(),
        userInteractor(), welcomeControllerModule.provideLinkedInAuthInteractor(),
        appComponent.carbonTelemetryListener());
    // A new OpenUriProvider is made per injection; it is constructed directly, not obtained from
    // either module.
    userInfoFragment.openUriProvider = new OpenUriProvider();
  }

  @Override
  public void inject(PasswordFragment passwordFragment) {
    // This presenter takes no dependencies, so neither the module nor the app component is
    // consulted.
    passwordFragment.presenterPassword = new PasswordFragmentPresenterImpl();
  }

  public static final class Builder {
    private WelcomeControllerModule welcomeControllerModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder welcomeControllerModule(WelcomeControllerModule welcomeControllerModule) {
      // checkNotNull throws NullPointerException at once for a null module, instead of letting
      // build fall back to the default.
      this.welcomeControllerModule = Preconditions.checkNotNull(welcomeControllerModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public WelcomeControllerComponent build() {
      // The module is optional: without one, build makes a default WelcomeControllerModule using
      // its no-argument constructor and keeps it in the builder.
      if (welcomeControllerModule == null) {
        this.welcomeControllerModule = new WelcomeControllerModule();
      }
      // The app component has no default; build throws IllegalStateException if appComponent was
      // never set.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerWelcomeControllerComponent(welcomeControllerModule, appComponent);
    }
  }
}
