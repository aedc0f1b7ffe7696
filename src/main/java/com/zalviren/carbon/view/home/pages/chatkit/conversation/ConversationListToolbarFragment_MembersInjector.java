package com.zalviren.carbon.view.home.pages.chatkit.conversation;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class ConversationListToolbarFragment_MembersInjector {

  public static void injectPresenter(ConversationListToolbarFragment instance, ConversationListPresenter presenter) {
    instance.presenter = presenter;
  }
}
