package com.zalviren.carbon.view.home.pages.chatkit.message;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface MessageListPresenter extends BaseToolbarFragmentPresenter<MessageListView> {

    void executeMessageList(String conversationId);

    void sendTextMessage(String text);
}
