package com.zalviren.carbon.view.home.pages.me.account.base;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class AccountListFragment_MembersInjector {

  public static void injectPresenter(AccountListFragment instance, AccountListPresenter presenter) {
    instance.presenter = presenter;
  }
}
