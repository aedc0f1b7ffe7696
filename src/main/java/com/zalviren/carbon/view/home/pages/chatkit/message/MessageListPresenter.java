package com.zalviren.carbon.view.home.pages.chatkit.message;

import com.zalviren.carbon.model.chatkit.Message;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

import java.util.List;

public interface MessageListPresenter extends BaseToolbarFragmentPresenter<MessageListView> {

    /**
     * Only messages created at or after minCreatedAt are shown.
     */
    void executeMessageList(String conversationId, long minCreatedAt);

    void sendTextMessage(String text);

    /**
     * The page of messages created before maxCreatedAt, the oldest shown.
     */
    void loadMoreMessages(long maxCreatedAt);

    void deleteMessages(List<Message> messages);

    void updateTypingStatus(boolean isTyping);
}
