/*
 * Binds the events toolbar presenter for EventsSubComponent. The method is unscoped, so each
 * injection builds a new EventsHomeToolbarPresenterImpl around an EventInteractor that an ancestor
 * component must supply.
 */
package com.zalviren.carbon.dagger.controller.home.events.preview;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarPresenter;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarPresenterImpl;

import dagger.Module;
import dagger.Provides;

@Module
public class EventsModule {

    @Provides
    public EventsHomeToolbarPresenter provideEventsHomeToolbarPresenter(EventInteractor eventInteractor) {
        return new EventsHomeToolbarPresenterImpl(eventInteractor);
    }
}
