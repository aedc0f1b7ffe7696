package com.zalviren.carbon.dagger.controller.home.events.agendadetail;

import dagger.Subcomponent;

@Subcomponent(modules = AgendaDetailModule.class)
public interface AgendaDetailSubComponent {
}
