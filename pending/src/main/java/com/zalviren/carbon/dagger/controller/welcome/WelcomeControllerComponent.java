package com.zalviren.carbon.dagger.controller.welcome;

import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.view.welcome.WelcomePresenter;

import dagger.Component;

@Component(dependencies = AppComponent.class, modules = WelcomeControllerModule.class)
public interface WelcomeControllerComponent {

    WelcomePresenter welcomePresenter();
}
