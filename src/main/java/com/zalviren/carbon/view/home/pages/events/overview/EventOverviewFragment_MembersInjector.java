/*
 * Static setters that assign an OpenUriProvider and an EventOverviewPresenter straight onto the
 * fragment's fields; each call overwrites the field with no null check and no other side effect.
 */
package com.zalviren.carbon.view.home.pages.events.overview;

import com.drarerex.frame.provider.manager.OpenUriProvider;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class EventOverviewFragment_MembersInjector {

  public static void injectOpenUriProvider(EventOverviewFragment instance, OpenUriProvider openUriProvider) {
    instance.openUriProvider = openUriProvider;
  }

  public static void injectPresenter(EventOverviewFragment instance, EventOverviewPresenter presenter) {
    instance.presenter = presenter;
  }
}
