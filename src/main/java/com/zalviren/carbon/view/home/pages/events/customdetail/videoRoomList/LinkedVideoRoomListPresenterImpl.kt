/*
 * Presenter for the linked video room list that starts video chats and reports bans through its
 * view. It reads the event id and activity from the view, so a view must be attached before its
 * methods run. The injected VideoChatInteractor decides whether a ban timestamp counts.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList

import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.model.event.VideoRoomBanNotificationEvent
import com.zalviren.carbon.provider.network.interactor.videochat.VideoChatInteractor
import com.zalviren.carbon.view.videochat.VideoChatNestActivity
import com.google.common.eventbus.Subscribe
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl

class LinkedVideoRoomListPresenterImpl(private val videoChatInteractor: VideoChatInteractor) :
        BaseListFragmentPresenterImpl<VideoRoom, LinkedVideoRoomListView>(), LinkedVideoRoomListPresenter {

    override fun openVideoChat(videoRoom: VideoRoom) {
        VideoChatNestActivity.Builder()
                .eventId(view.eventId)
                .videoRoom(videoRoom)
                .videoChatType("videoRoom")
                .start(view.getBaseActivity())
    }

    override fun checkBanned(banTimestamp: Long) {
        // The dialog appears only when the interactor finds a ban indicator for this timestamp;
        // otherwise nothing happens.
        if (videoChatInteractor.hasBanIndicator(banTimestamp)) {
            view.showInfoDialog(R.string.video_room_removed_title, R.string.video_room_removed_message)
        }
    }

    /**
     * Guava's EventBus calls this for each posted ban event once this presenter is registered on a
     * bus.
     */
    @Subscribe
    internal fun handleBanNotificationEvent(videoRoomBanNotificationEvent: VideoRoomBanNotificationEvent) {
        view.saveBanNotification()
    }
}
