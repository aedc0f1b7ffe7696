/*
 * Declares joining a video chat or a video room, each yielding a MeetingSessionConfiguration, and
 * a check on a stored ban timestamp.
 */
package com.zalviren.carbon.provider.network.interactor.videochat;

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration;

import io.reactivex.Single;

public interface VideoChatInteractor {

    Single<MeetingSessionConfiguration> getVideoChatConfiguration(long videoChatId);

    Single<MeetingSessionConfiguration> getVideoRoomVideoChatConfiguration(long eventId, long componentId, long videoRoomId);

    boolean hasBanIndicator(Long banTimestamp);
}
