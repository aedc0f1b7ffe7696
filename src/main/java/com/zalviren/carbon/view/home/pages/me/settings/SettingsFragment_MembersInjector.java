/*
 * Static setters that write the settings fragment's review manager, telemetry listener, URI opener
 * and presenter fields. Each writes one field, so none depends on another having run.
 */
package com.zalviren.carbon.view.home.pages.me.settings;

import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class SettingsFragment_MembersInjector {

  /**
   * Fields are assigned directly, so they must be visible from this package.
   */
  public static void injectReviewManager(SettingsFragment instance, CarbonReviewManager reviewManager) {
    instance.reviewManager = reviewManager;
  }

  public static void injectTelemetry(SettingsFragment instance, CarbonTelemetryListener telemetry) {
    instance.telemetry = telemetry;
  }

  public static void injectOpenUriProvider(SettingsFragment instance, OpenUriProvider openUriProvider) {
    instance.openUriProvider = openUriProvider;
  }

  public static void injectPresenter(SettingsFragment instance, SettingsPresenter presenter) {
    instance.presenter = presenter;
  }
}
