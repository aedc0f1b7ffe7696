/*
 * Actions of the live stream detail toolbar: load one stream, named by its event id and its own
 * id, and open a given stream.
 */
package com.zalviren.carbon.view.home.pages.events.livestream

import com.zalviren.carbon.model.entity.LiveStream
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter

interface LiveStreamDetailToolbarPresenter : BaseToolbarFragmentPresenter<LiveStreamDetailToolbarView> {

    fun fetchLiveStream(eventId: Long, liveStreamId: Long, isFirst: Boolean)

    fun openLiveStream(liveStream: LiveStream)
}
