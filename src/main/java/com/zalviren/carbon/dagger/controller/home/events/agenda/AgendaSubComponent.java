package com.zalviren.carbon.dagger.controller.home.events.agenda;

import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailModule;
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailSubComponent;

import dagger.Subcomponent;

@Subcomponent(modules = AgendaModule.class)
public interface AgendaSubComponent {

    AgendaDetailSubComponent createAgendaDetailSubComponent(AgendaDetailModule agendaDetailModule);
}
