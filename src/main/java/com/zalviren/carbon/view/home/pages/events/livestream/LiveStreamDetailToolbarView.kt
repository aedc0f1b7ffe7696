/*
 * Toolbar fragment view contract whose one addition lets callers push a LiveStream into the detail
 * screen.
 */
package com.zalviren.carbon.view.home.pages.events.livestream

import com.zalviren.carbon.model.entity.LiveStream
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView

interface LiveStreamDetailToolbarView : BaseToolbarFragmentView {

    fun updateLiveStreamDetail(liveStream: LiveStream)
}
