/*
 * Dagger graph for the video chat screens: the one-on-one chat, the video room chat and the room's
 * participant list. All are injected from bindings of ancestor components, because VideoChatModule
 * declares none.
 */
package com.zalviren.carbon.dagger.controller.home.videochat;

import dagger.Subcomponent;
import com.zalviren.carbon.view.videochat.oneonone.OneOnOneVideoChatFragment;
import com.zalviren.carbon.view.videochat.videoroom.VideoRoomVideoChatFragment;
import com.zalviren.carbon.view.videochat.videoroom.participants.VideoRoomParticipantListFragment;

@Subcomponent(modules = VideoChatModule.class)
public interface VideoChatSubComponent {
    void inject(OneOnOneVideoChatFragment oneOnOneVideoChatFragment);

    void inject(VideoRoomVideoChatFragment videoRoomVideoChatFragment);

    void inject(VideoRoomParticipantListFragment videoRoomParticipantListFragment);
}
