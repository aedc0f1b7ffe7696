/*
 * The fragment calls initPollList once its event id is known, and vote for each answer chosen in
 * the adapter.
 */
package com.zalviren.carbon.view.event.polling

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter

interface PollingToolbarPresenter : BaseToolbarFragmentPresenter<PollingToolbarView> {

    fun initPollList(eventId: Long, componentId: Long, sessionId: Long?, liveStreamId: Long?)

    fun vote(pollId: Long, answerId: Long)
}
