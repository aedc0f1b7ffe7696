/*
 * Injects the chat screens, namely the conversation list, message list, member picker and
 * conversation detail, from bindings inherited through HomeControllerComponent, because ChatModule
 * adds none. Each inject call fills the target's annotated fields, and a field type missing from
 * the parent graph fails at compile time.
 */
package com.zalviren.carbon.dagger.controller.home.chat;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.SelectMembersActivity;
import com.zalviren.carbon.view.home.pages.chatkit.message.detail.ConversationDetailFragment;

@Subcomponent(modules = ChatModule.class)
public interface ChatSubComponent {
    void inject(ConversationListToolbarFragment conversationListToolbarFragment);

    void inject(MessageListToolbarFragment messageListToolbarFragment);

    void inject(SelectMembersActivity selectMembersActivity);

    void inject(ConversationDetailFragment conversationDetailFragment);
}
