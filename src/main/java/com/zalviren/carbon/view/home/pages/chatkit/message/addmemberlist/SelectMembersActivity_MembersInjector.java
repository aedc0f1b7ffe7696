package com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist;

import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;

/**
 * Writes the activity's injectable fields from outside its package.
 */
public final class SelectMembersActivity_MembersInjector {

  public static void injectConnectionInteractor(SelectMembersActivity instance, ConnectionInteractor connectionInteractor) {
    instance.connectionInteractor = connectionInteractor;
  }
}
