package com.zalviren.carbon.view.home.pages.connections;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class ConnectionListToolbarFragment_MembersInjector {

  public static void injectPresenter(ConnectionListToolbarFragment instance, ConnectionListPresenter presenter) {
    instance.presenter = presenter;
  }
}
