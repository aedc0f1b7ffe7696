package com.zalviren.carbon.view.home.pages.shake.location;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class LocationFragment_MembersInjector {

  public static void injectPresenter(LocationFragment instance, LocationPresenter presenter) {
    instance.presenter = presenter;
  }
}
