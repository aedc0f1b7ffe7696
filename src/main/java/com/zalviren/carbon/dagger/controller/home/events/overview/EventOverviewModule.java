/*
 * Adds no bindings, so the overview fragment uses the event landing graph.
 */
package com.zalviren.carbon.dagger.controller.home.events.overview;

import dagger.Module;

@Module
public class EventOverviewModule {
}
