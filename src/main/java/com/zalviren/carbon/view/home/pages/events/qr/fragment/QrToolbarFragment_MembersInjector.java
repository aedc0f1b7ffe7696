package com.zalviren.carbon.view.home.pages.events.qr.fragment;

import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;

/**
 * Writes the fragment's protected injectable field from outside its class.
 */
public final class QrToolbarFragment_MembersInjector {

  public static void injectTelemetry(QrToolbarFragment instance, CarbonTelemetryListener telemetry) {
    instance.telemetry = telemetry;
  }
}
