/*
 * Lets the dependency graph set the fragment's two protected injected fields from outside the
 * class; each method only assigns the value it is given.
 */
package com.zalviren.carbon.view.home.pages.events.landing;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class EventLandingFragment_MembersInjector {

  public static void injectEventInteractor(EventLandingFragment instance, EventInteractor eventInteractor) {
    instance.eventInteractor = eventInteractor;
  }

  public static void injectPresenter(EventLandingFragment instance, EventLandingPresenter presenter) {
    instance.presenter = presenter;
  }
}
