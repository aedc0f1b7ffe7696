package com.zalviren.carbon.view.home.pages.events.customcomponentlist;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class CustomListFragment_MembersInjector {

  public static void injectEventInteractor(CustomListFragment instance, EventInteractor eventInteractor) {
    instance.eventInteractor = eventInteractor;
  }
}
