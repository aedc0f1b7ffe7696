/*
 * Callback pair reporting that a group chat message was either created or failed.
 */
package com.zalviren.carbon.model.groupchat;

import com.zalviren.carbon.model.entity.GroupChatMessage;

public interface GroupChatMessageStateListener {

    void onMessageCreated(GroupChatMessage message);

    void onMessageError(GroupChatMessage message);
}
