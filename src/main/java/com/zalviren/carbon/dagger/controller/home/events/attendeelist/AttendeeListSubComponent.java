/*
 * Injects the attendee list fragment, which can receive the presenter built by AttendeeListModule.
 */
package com.zalviren.carbon.dagger.controller.home.events.attendeelist;

import com.zalviren.carbon.view.home.pages.events.attendeelist.AttendeeListFragment;

import dagger.Subcomponent;

@Subcomponent(modules = AttendeeListModule.class)
public interface AttendeeListSubComponent {
    void inject(AttendeeListFragment attendeeListFragment);
}
