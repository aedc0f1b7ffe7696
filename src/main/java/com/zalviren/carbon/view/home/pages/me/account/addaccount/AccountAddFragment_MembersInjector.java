package com.zalviren.carbon.view.home.pages.me.account.addaccount;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class AccountAddFragment_MembersInjector {

  public static void injectPresenter(AccountAddFragment instance, AccountAddPresenter presenter) {
    instance.presenter = presenter;
  }
}
