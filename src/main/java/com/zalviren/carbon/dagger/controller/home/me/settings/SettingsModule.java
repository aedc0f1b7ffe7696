/*
 * Empty module; SettingsSubComponent takes every binding from its ancestor graphs.
 */
package com.zalviren.carbon.dagger.controller.home.me.settings;

import dagger.Module;

@Module
public class SettingsModule {
}
