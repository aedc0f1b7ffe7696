/*
 * Declares, for the group chat fragment, the calls its presenter must answer: attaching and
 * detaching the view, starting a chat for an event component, loading more messages before a
 * timestamp, sending a message, and stopping its threads through clear.
 */
package com.zalviren.carbon.view.event.groupchat

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

interface GroupChatPresenter : BaseToolbarFragmentPresenter<GroupChatView> {

    override fun attachView(view: GroupChatView, disposables: CompositeDisposable)

    fun initChat(eventId: Long, componentId: Long, sessionId: Long?, liveStreamId: Long?, itemId: Long?,
                 videoRoomId: Long?, videoRoomName: String?)

    fun loadMore(eventId: Long, componentId: Long, beforeTimestamp: Long)

    fun sendMessage(message: String, eventId: Long, componentId: Long): Boolean

    fun activityBackPressDelayed()

    override fun detachView(isFinishing: Boolean)

    /**
     * Stops the presenter's threads; the fragment calls it when it goes.
     */
    fun clear()

}
