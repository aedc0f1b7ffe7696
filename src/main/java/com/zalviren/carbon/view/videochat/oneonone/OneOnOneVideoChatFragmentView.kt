/*
 * View for one-on-one calls, exposing the conversation id and opening messages from a time.
 */
package com.zalviren.carbon.view.videochat.oneonone

import com.zalviren.carbon.view.videochat.base.BaseVideoChatFragmentView

interface OneOnOneVideoChatFragmentView : BaseVideoChatFragmentView {

    val conversationId: String

    fun openMessages(minCreatedAt: Long)
}
