package com.zalviren.carbon.dagger.controller.home.events.overview;

import dagger.Subcomponent;

@Subcomponent(modules = EventOverviewModule.class)
public interface EventOverviewSubComponent {
}
