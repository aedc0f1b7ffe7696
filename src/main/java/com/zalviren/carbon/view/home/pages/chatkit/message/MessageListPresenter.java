package com.zalviren.carbon.view.home.pages.chatkit.message;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface MessageListPresenter extends BaseToolbarFragmentPresenter<MessageListView> {

    /**
     * Only messages created at or after minCreatedAt are shown.
     */
    void executeMessageList(String conversationId, long minCreatedAt);

    void sendTextMessage(String text);
}
