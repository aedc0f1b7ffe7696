/*
 * Adds no bindings, so the custom item detail screens use the custom list graph.
 */
package com.zalviren.carbon.dagger.controller.home.events.customdetail;

import dagger.Module;

@Module
public class CustomItemDetailModule {
}
