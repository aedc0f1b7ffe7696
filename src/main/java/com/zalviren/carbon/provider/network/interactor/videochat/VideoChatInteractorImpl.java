/*
 * Turns video chat and video room join responses into MeetingSessionConfiguration objects. Each
 * join waits for the VideoChatService from a Single, narrows the POST result to one emission, and
 * maps it through toConfiguration. hasBanIndicator is a pure check with no network call.
 */
package com.zalviren.carbon.provider.network.interactor.videochat;

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration;
import com.zalviren.carbon.model.response.VideoChatJoinResponse;
import com.zalviren.carbon.provider.network.service.VideoChatService;

import io.reactivex.Single;

public class VideoChatInteractorImpl implements VideoChatInteractor {

    /**
     * Supplies the service asynchronously; nothing is requested until a returned Single is
     * subscribed.
     */
    private final Single<VideoChatService> videoChatServiceSingle;

    public VideoChatInteractorImpl(Single<VideoChatService> videoChatServiceSingle) {
        this.videoChatServiceSingle = videoChatServiceSingle;
    }

    @Override
    public Single<MeetingSessionConfiguration> getVideoChatConfiguration(long videoChatId) {
        return videoChatServiceSingle
                .flatMap(service -> service.joinVideoChat(videoChatId).singleOrError())
                .map(VideoChatInteractorImpl::toConfiguration);
    }

    @Override
    public Single<MeetingSessionConfiguration> getVideoRoomVideoChatConfiguration(long eventId, long componentId, long videoRoomId) {
        return videoChatServiceSingle
                .flatMap(service -> service.joinVideoRoom(eventId, componentId, videoRoomId).singleOrError())
                .map(VideoChatInteractorImpl::toConfiguration);
    }

    /**
     * A ban notice was kept (its time is set) since the list was last shown.
     */
    @Override
    public boolean hasBanIndicator(Long banTimestamp) {
        // Examples: null gives false, 0 gives false, a negative value gives false, and 5 gives
        // true.
        return banTimestamp != null && banTimestamp > 0L;
    }

    private static MeetingSessionConfiguration toConfiguration(VideoChatJoinResponse response) {
        // Both join calls build the configuration the same way, from the meeting and attendee in
        // the response.
        return new MeetingSessionConfiguration(response.getMeeting(), response.getAttendee());
    }
}
