/*
 * Static setters that write the fragment's telemetry and presenter fields directly, so those
 * fields cannot be private.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.detail;

import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class ConversationDetailFragment_MembersInjector {

  public static void injectTelemetry(ConversationDetailFragment instance, CarbonTelemetryListener telemetry) {
    instance.telemetry = telemetry;
  }

  public static void injectPresenter(ConversationDetailFragment instance, ConversationDetailPresenter presenter) {
    instance.presenter = presenter;
  }
}
