/*
 * Contract the presenter uses to drive the linked video-room list: the event id, a snapshot of the
 * displayed rooms, ban-notice recording, access to the hosting activity, and an info dialog.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList

import androidx.annotation.StringRes
import com.zalviren.carbon.model.entity.VideoRoom
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.list.BaseListFragmentView

interface LinkedVideoRoomListView : BaseListFragmentView<VideoRoom> {

    var eventId: Long

    val lastItemList: ArrayList<VideoRoom>

    fun saveBanNotification()

    fun getBaseActivity(): BaseActivity<*, *>

    /**
     * Both arguments are string resource ids, not literal text.
     */
    fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int)
}
