/*
 * Parent graph for the account and settings pages that injects nothing itself. Each factory method
 * takes the child's module and returns a child subcomponent that inherits this graph's bindings.
 */
package com.zalviren.carbon.dagger.controller.home.me;

import com.zalviren.carbon.dagger.controller.home.me.account.AccountModule;
import com.zalviren.carbon.dagger.controller.home.me.account.AccountSubComponent;
import com.zalviren.carbon.dagger.controller.home.me.settings.SettingsModule;
import com.zalviren.carbon.dagger.controller.home.me.settings.SettingsSubComponent;

import dagger.Subcomponent;

@Subcomponent(modules = MeModule.class)
public interface MeSubComponent {

    AccountSubComponent createAccountSubComponent(AccountModule accountModule);

    SettingsSubComponent createSettingsSubComponent(SettingsModule settingsModule);
}
