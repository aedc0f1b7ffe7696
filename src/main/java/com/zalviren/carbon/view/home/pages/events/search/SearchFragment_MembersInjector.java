package com.zalviren.carbon.view.home.pages.events.search;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class SearchFragment_MembersInjector {

  public static void injectPresenter(SearchFragment instance, SearchFragmentPresenter presenter) {
    instance.presenter = presenter;
  }
}
