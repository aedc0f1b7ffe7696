package com.zalviren.carbon.view.home.pages.events.agenda;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class AgendaToolbarFragment_MembersInjector {

  public static void injectPresenter(AgendaToolbarFragment instance, AgendaToolbarPresenter presenter) {
    instance.presenter = presenter;
  }
}
