/*
 * Builds the objects of the welcome flow: a user interactor, LinkedIn and single sign-on
 * interactors, and the welcome presenter that combines them with the session and telemetry. No
 * method is scoped, so each call returns a new instance. The parameters that come from
 * AppComponent (session manager, Realm interactor, network manager Single, telemetry) must be
 * listed there, because a component dependency offers only its provision methods.
 */
package com.zalviren.carbon.dagger.controller.welcome;

import com.zalviren.carbon.provider.manager.linkedin.LinkedInAuthInteractor;
import com.zalviren.carbon.provider.manager.linkedinv2.LinkedInAuth2InteractorImpl;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.sso.SingleSignOnInteractor;
import com.zalviren.carbon.provider.manager.sso.SingleSignOnInteractorImpl;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.CarbonNetworkManager;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractorImpl;
import com.zalviren.carbon.view.welcome.WelcomePresenter;
import com.zalviren.carbon.view.welcome.WelcomePresenterImpl;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Single;

@Module
public class WelcomeControllerModule {

    @Provides
    UserInteractor provideUserInteractor(SessionManager sessionManager, RealmInteractor realmInteractor,
                                         Single<CarbonNetworkManager> networkManagerSingle,
                                         CarbonTelemetryListener telemetry) {
        // The map is lazy: the user service is read from the network manager only when the
        // interactor subscribes, so no manager is built here.
        return new UserInteractorImpl(sessionManager, realmInteractor,
                networkManagerSingle.map(CarbonNetworkManager::getUserService), telemetry);
    }

    @Provides
    LinkedInAuthInteractor provideLinkedInAuthInteractor() {
        return new LinkedInAuth2InteractorImpl();
    }

    @Provides
    SingleSignOnInteractor provideSingleSignOnInteractor() {
        return new SingleSignOnInteractorImpl();
    }

    @Provides
    WelcomePresenter provideWelcomePresenter(SessionManager sessionManager, UserInteractor userInteractor,
                                             LinkedInAuthInteractor linkedInAuthInteractor,
                                             SingleSignOnInteractor singleSignOnInteractor,
                                             CarbonTelemetryListener telemetry) {
        // The presenter receives whatever user interactor the caller built; in
        // DaggerWelcomeControllerComponent that is a new one on every welcomePresenter call.
        return new WelcomePresenterImpl(sessionManager, userInteractor, linkedInAuthInteractor,
                singleSignOnInteractor, telemetry);
    }
}
