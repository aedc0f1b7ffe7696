/*
 * Top-level Dagger component for the welcome flow. Because it depends on AppComponent, only that
 * interface's provision methods are visible to WelcomeControllerModule. It exposes the welcome
 * presenter plus injectors for the forgot-password, user info and password fragments.
 */
package com.zalviren.carbon.dagger.controller.welcome;

import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.view.welcome.WelcomePresenter;

import dagger.Component;
import com.zalviren.carbon.view.welcome.forgot.ForgotPasswordFragment;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;
import com.zalviren.carbon.view.welcome.password.PasswordFragment;

@Component(dependencies = AppComponent.class, modules = WelcomeControllerModule.class)
public interface WelcomeControllerComponent {

    WelcomePresenter welcomePresenter();

    void inject(ForgotPasswordFragment forgotPasswordFragment);

    void inject(UserInfoFragment userInfoFragment);

    void inject(PasswordFragment passwordFragment);
}
