package com.zalviren.carbon.view.home.pages.events.followus;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class FollowUsFragment_MembersInjector {

  public static void injectEventInteractor(FollowUsFragment instance, EventInteractor eventInteractor) {
    instance.eventInteractor = eventInteractor;
  }
}
