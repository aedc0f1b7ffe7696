/*
 * Adds no bindings, so the custom list screens use the event landing graph.
 */
package com.zalviren.carbon.dagger.controller.home.events.customlist;

import dagger.Module;

@Module
public class CustomListModule {
}
