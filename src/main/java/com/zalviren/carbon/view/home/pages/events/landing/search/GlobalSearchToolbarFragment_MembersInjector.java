/*
 * Two static setters store a telemetry listener and a presenter straight into the search toolbar
 * fragment's fields, and do no checks of their own.
 */
package com.zalviren.carbon.view.home.pages.events.landing.search;

import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class GlobalSearchToolbarFragment_MembersInjector {

  public static void injectTelemetry(GlobalSearchToolbarFragment instance, CarbonTelemetryListener telemetry) {
    // A null argument is stored as given.
    instance.telemetry = telemetry;
  }

  public static void injectPresenter(GlobalSearchToolbarFragment instance, GlobalSearchToolbarPresenter presenter) {
    instance.presenter = presenter;
  }
}
