package com.zalviren.carbon.view.home.pages.events.whatsup;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class WhatsUpFragment_MembersInjector {

  public static void injectPresenter(WhatsUpFragment instance, WhatsUpPresenter presenter) {
    instance.presenter = presenter;
  }
}
