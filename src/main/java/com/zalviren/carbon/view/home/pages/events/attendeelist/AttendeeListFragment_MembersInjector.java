package com.zalviren.carbon.view.home.pages.events.attendeelist;

/**
 * Writes the fragment's protected injectable field from outside its package.
 */
public final class AttendeeListFragment_MembersInjector {

  public static void injectAttendeeListPresenter(AttendeeListFragment instance, AttendeeListPresenter attendeeListPresenter) {
    instance.attendeeListPresenter = attendeeListPresenter;
  }
}
