package com.zalviren.carbon.view.home.pages.chatkit.message;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class MessageListToolbarFragment_MembersInjector {

  public static void injectPresenter(MessageListToolbarFragment instance, MessageListPresenter presenter) {
    instance.presenter = presenter;
  }
}
