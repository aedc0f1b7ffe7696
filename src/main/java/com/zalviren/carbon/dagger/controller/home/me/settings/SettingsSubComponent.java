package com.zalviren.carbon.dagger.controller.home.me.settings;

import dagger.Subcomponent;

@Subcomponent(modules = SettingsModule.class)
public interface SettingsSubComponent {
}
