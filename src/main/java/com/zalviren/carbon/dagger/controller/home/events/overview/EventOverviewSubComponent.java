/*
 * Injects the event overview fragment; EventLandingSubComponent creates it, so it inherits that
 * graph's presenters.
 */
package com.zalviren.carbon.dagger.controller.home.events.overview;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment;

@Subcomponent(modules = EventOverviewModule.class)
public interface EventOverviewSubComponent {
    void inject(EventOverviewFragment eventOverviewFragment);
}
