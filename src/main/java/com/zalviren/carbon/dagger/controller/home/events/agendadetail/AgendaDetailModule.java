/*
 * Adds no bindings, so the agenda detail screens use the graph of the agenda chain.
 */
package com.zalviren.carbon.dagger.controller.home.events.agendadetail;

import dagger.Module;

@Module
public class AgendaDetailModule {
}
