/*
 * Child of EventLandingSubComponent that injects the agenda screens and creates the agenda detail
 * subcomponent. A detail graph can therefore only be made from an existing agenda graph, and it
 * sees the event landing presenters as well as the home bindings.
 */
package com.zalviren.carbon.dagger.controller.home.events.agenda;

import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailModule;
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailSubComponent;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.events.agenda.AgendaToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agenda.all.AgendaListFragment;

@Subcomponent(modules = AgendaModule.class)
public interface AgendaSubComponent {

    AgendaDetailSubComponent createAgendaDetailSubComponent(AgendaDetailModule agendaDetailModule);

    void inject(AgendaToolbarFragment agendaToolbarFragment);

    void inject(AgendaListFragment agendaListFragment);
}
