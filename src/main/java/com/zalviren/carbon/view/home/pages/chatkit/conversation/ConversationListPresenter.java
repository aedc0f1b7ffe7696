/*
 * Presenter for the conversation list, with a single call that loads the list.
 */
package com.zalviren.carbon.view.home.pages.chatkit.conversation;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface ConversationListPresenter extends BaseToolbarFragmentPresenter<ConversationListView> {

    void executeConversationList();
}
