/*
 * Dagger graph for the events pages. It injects the learn-more toolbar, the events home toolbar
 * and the event list fragments from EventsModule and its parent's bindings. It also creates the
 * search and event overview child graphs, which inherit everything bound here.
 */
package com.zalviren.carbon.dagger.controller.home.events.preview;

import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewModule;
import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchModule;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchSubComponent;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment;
import com.zalviren.carbon.view.event.learnmore.LearnMoreToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarFragment;

@Subcomponent(modules = EventsModule.class)
public interface EventsSubComponent {

    SearchSubComponent createSearchSubComponent(SearchModule searchModule);

    EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule);

    void inject(LearnMoreToolbarFragment learnMoreToolbarFragment);

    void inject(EventsHomeToolbarFragment eventsHomeToolbarFragment);

    /**
     * EventListFragment is also injected by SearchSubComponent, so which graph fills it depends on
     * the one the fragment calls.
     */
    void inject(EventListFragment eventListFragment);
}
