package com.zalviren.carbon.view.home.pages.events.list.base;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class EventListFragment_MembersInjector {

  public static void injectEventInteractor(EventListFragment instance, EventInteractor eventInteractor) {
    instance.eventInteractor = eventInteractor;
  }
}
