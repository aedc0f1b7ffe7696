package com.zalviren.carbon.view.home.pages.events.announcements;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class AnnouncementListFragment_MembersInjector {

  public static void injectEventInteractor(AnnouncementListFragment instance, EventInteractor eventInteractor) {
    instance.eventInteractor = eventInteractor;
  }
}
