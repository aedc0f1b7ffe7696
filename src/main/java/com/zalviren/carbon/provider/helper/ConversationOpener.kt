package com.zalviren.carbon.provider.helper

import com.zalviren.carbon.model.chatkit.Conversation

/**
 * What opening a conversation needs: the conversation, and the creation time after which its
 * messages are shown to me (0 unless I deleted the conversation before).
 */
class ConversationOpener(val conversation: Conversation, val minCreatedAt: Long)
