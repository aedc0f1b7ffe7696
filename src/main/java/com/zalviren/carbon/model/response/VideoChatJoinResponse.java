package com.zalviren.carbon.model.response;

import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse;
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse;

/**
 * The video meeting the backend created for a chat or room and my attendee in it.
 */
public class VideoChatJoinResponse extends BaseResponse {

    private CreateMeetingResponse meeting;
    private CreateAttendeeResponse attendee;

    public CreateMeetingResponse getMeeting() {
        return meeting;
    }

    public CreateAttendeeResponse getAttendee() {
        return attendee;
    }
}
