package com.zalviren.carbon.view.home.pages.connections.detail;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class ConnectionDetailToolbarFragment_MembersInjector {

  public static void injectPresenter(ConnectionDetailToolbarFragment instance, ConnectionDetailPresenter presenter) {
    instance.presenter = presenter;
  }
}
