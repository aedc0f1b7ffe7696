/*
 * Dagger graph that injects SettingsFragment with bindings inherited from its ancestors, as
 * SettingsModule is empty.
 */
package com.zalviren.carbon.dagger.controller.home.me.settings;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.me.settings.SettingsFragment;

@Subcomponent(modules = SettingsModule.class)
public interface SettingsSubComponent {
    void inject(SettingsFragment settingsFragment);
}
