/*
 * Adds no bindings, so the agenda screens draw on the event landing graph above them.
 */
package com.zalviren.carbon.dagger.controller.home.events.agenda;

import dagger.Module;

@Module
public class AgendaModule {
}
