/*
 * Presenter for a Q&A list: it is set up with event and component ids plus optional session and
 * live-stream ids, then asks questions, refreshes or clears.
 */
package com.zalviren.carbon.view.event.qanda

import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter

interface QAListFragmentPresenter : BaseListFragmentPresenter<QAListFragmentView> {

    fun initQaList(eventId: Long, componentId: Long, sessionId: Long?, liveStreamId: Long?)

    fun askQuestion(body: String, isAnonymous: Boolean): Boolean

    fun refresh()

    fun clear()
}
