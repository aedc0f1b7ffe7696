package com.zalviren.carbon.view.home.pages.events.customdetail.locationlist;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class LocationListFragment_MembersInjector {

  public static void injectEventInteractor(LocationListFragment instance, EventInteractor eventInteractor) {
    instance.eventInteractor = eventInteractor;
  }
}
