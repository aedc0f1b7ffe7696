/*
 * Presenter calls for a player screen: initFlow takes nullable stream values, and the badge,
 * listener and page calls each take a playerObserveType string.
 */
package com.zalviren.carbon.view.amazon

import com.drarerex.frame.view.activity.BaseActivityPresenter

interface AmazonPlayerActivityPresenter : BaseActivityPresenter<AmazonPlayerActivityView> {

    fun initFlow(streamCaller: Int?, streamId: Long?, isRecording: Boolean?)

    fun sendStreamWatcher()

    fun startUptimeCounter()

    fun startBadgeUpdateObservation(playerObserveType: String)

    fun removeListenerRegistration(playerObserveType: String)

    fun executeInternalPageOpening(playerObserveType: String)
}
