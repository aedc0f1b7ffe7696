/*
 * Contract for a toolbar screen that gets the conversations to display, handed over as one whole
 * list.
 */
package com.zalviren.carbon.view.home.pages.chatkit.conversation;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

import java.util.List;

public interface ConversationListView extends BaseToolbarFragmentView {

    void fillConversationList(List<Conversation> conversations);
}
