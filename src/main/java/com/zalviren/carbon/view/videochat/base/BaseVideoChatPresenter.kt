/*
 * Presenter contract for video chat screens. It covers opening internal pages, starting and
 * stopping badge observation per page type, and observing chat from a start timestamp.
 */
package com.zalviren.carbon.view.videochat.base

import com.drarerex.frame.view.fragment.BaseFragmentPresenter

interface BaseVideoChatPresenter<V : BaseVideoChatFragmentView> : BaseFragmentPresenter<V> {

    fun executeInternalPageOpening(pageObserverType: String)

    fun startBadgeUpdateObservation(pageObserverType: String)

    fun removeListenerRegistration(pageObserverType: String)

    fun observeChat(observeStartTimestamp: Long)
}
