/*
 * Presenter contract for the video room list: load rooms by event and component, open a room's
 * chat, check ban notices, reorder, refresh and clear.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist

import com.zalviren.carbon.model.entity.VideoRoom
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter

interface VideoRoomListPresenter : BaseListFragmentPresenter<VideoRoomListView> {

    fun executeVideoRoomList(eventId: Long, componentId: Long)

    fun openVideoChat(videoRoom: VideoRoom)

    /**
     * The fragment passes the time of its last ban notice here, or 0 when none is pending.
     */
    fun checkBanned(banTimestamp: Long)

    fun executeOrder()

    fun refresh()

    fun clear()
}
