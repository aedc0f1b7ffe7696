/*
 * Presenter contract for the conversation details screen: loading a conversation by id, adding
 * participants by id, and setting a mute flag on a conversation.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.detail;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface ConversationDetailPresenter extends BaseToolbarFragmentPresenter<ConversationDetailView> {

    void executeConversationDetail(String conversationId);

    void addParticipantsToConversation(Conversation conversation, String[] participantIds);

    void updateMuteStatus(String conversationId, boolean muted);
}
