/*
 * Presenter for one-on-one calls; it opens a conversation's messages and joins by id.
 */
package com.zalviren.carbon.view.videochat.oneonone

import com.zalviren.carbon.view.videochat.base.BaseVideoChatPresenter

interface OneOnOneVideoChatPresenter : BaseVideoChatPresenter<OneOnOneVideoChatFragmentView> {

    fun executeMessagesOpening(conversationId: String)

    fun joinVideoChat(videoChatId: Long)
}
