package com.zalviren.carbon.view.home.pages.events.customcomponentlist;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

/**
 * Writes the component list pages' injectable fields from outside their package.
 */
public final class BaseComponentListFragment_MembersInjector {

  public static void injectEventInteractor(BaseComponentListFragment<?, ?> instance, EventInteractor eventInteractor) {
    instance.eventInteractor = eventInteractor;
  }
}
