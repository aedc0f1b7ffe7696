/*
 * Builds the attendee list presenter from three interactors that this module does not provide
 * itself. EventInteractor, AttendeeInteractor and ConnectionInteractor resolve from
 * HomeControllerModule through the event landing parent, and because those bindings are unscoped
 * each one is newly built, so the presenter shares none of them with other screens.
 */
package com.zalviren.carbon.dagger.controller.home.events.attendeelist;

import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.attendeelist.AttendeeListPresenter;
import com.zalviren.carbon.view.home.pages.events.attendeelist.AttendeeListPresenterImpl;

import dagger.Module;
import dagger.Provides;

@Module
public class AttendeeListModule {
    @Provides
    public AttendeeListPresenter provideAttendeeListPresenter(EventInteractor eventInteractor, AttendeeInteractor attendeeInteractor,
                                                       ConnectionInteractor connectionInteractor) {
        return new AttendeeListPresenterImpl(eventInteractor, attendeeInteractor, connectionInteractor);
    }
}
