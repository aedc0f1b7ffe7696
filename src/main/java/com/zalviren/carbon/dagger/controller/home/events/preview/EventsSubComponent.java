package com.zalviren.carbon.dagger.controller.home.events.preview;

import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewModule;
import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchModule;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchSubComponent;

import dagger.Subcomponent;

@Subcomponent(modules = EventsModule.class)
public interface EventsSubComponent {

    SearchSubComponent createSearchSubComponent(SearchModule searchModule);

    EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule);
}
