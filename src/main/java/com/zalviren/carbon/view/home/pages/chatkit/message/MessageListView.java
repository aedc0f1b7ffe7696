/*
 * View contract for the message screen: the presenter sets the conversation, replaces the whole
 * list through fillMessageList, and prepends older pages through addOlderMessageList.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.view.home.pages.chatkit.message.base.BaseMessageListToolbarView;

import java.util.List;

public interface MessageListView extends BaseMessageListToolbarView {

    void setConversation(Conversation conversation);

    void fillMessageList(List<Message> messages);

    void addOlderMessageList(List<Message> messages);
}
