/*
 * Presenter contract for the linked video room list: opening a room's video chat and checking a
 * ban timestamp.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList

import com.zalviren.carbon.model.entity.VideoRoom
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter

interface LinkedVideoRoomListPresenter : BaseListFragmentPresenter<LinkedVideoRoomListView> {

    fun openVideoChat(videoRoom: VideoRoom)

    fun checkBanned(banTimestamp: Long)
}
