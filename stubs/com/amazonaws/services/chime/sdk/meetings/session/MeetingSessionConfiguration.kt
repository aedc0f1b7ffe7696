// Stand-in for the Amazon Chime SDK: the meeting session configuration, from the meeting and
// attendee that the backend created (the shapes of Chime's CreateMeeting/CreateAttendee answers).
package com.amazonaws.services.chime.sdk.meetings.session

data class MeetingSessionConfiguration(
    val meetingId: String,
    val credentials: MeetingSessionCredentials,
    val urls: MeetingSessionURLs
) {
    constructor(createMeetingResponse: CreateMeetingResponse, createAttendeeResponse: CreateAttendeeResponse) : this(
        createMeetingResponse.Meeting.MeetingId,
        MeetingSessionCredentials(
            createAttendeeResponse.Attendee.AttendeeId,
            createAttendeeResponse.Attendee.ExternalUserId,
            createAttendeeResponse.Attendee.JoinToken
        ),
        createMeetingResponse.Meeting.MediaPlacement.let {
            MeetingSessionURLs(it.AudioFallbackUrl, it.AudioHostUrl, it.TurnControlUrl, it.SignalingUrl)
        }
    )
}

data class MeetingSessionCredentials(val attendeeId: String, val externalUserId: String, val joinToken: String)

data class MeetingSessionURLs(
    val audioFallbackURL: String,
    val audioHostURL: String,
    val turnControlURL: String,
    val signalingURL: String
)

data class CreateMeetingResponse(val Meeting: Meeting)

data class Meeting(
    val ExternalMeetingId: String?,
    val MediaPlacement: MediaPlacement,
    val MediaRegion: String,
    val MeetingId: String
)

data class MediaPlacement(
    val AudioFallbackUrl: String,
    val AudioHostUrl: String,
    val SignalingUrl: String,
    val TurnControlUrl: String
)

data class CreateAttendeeResponse(val Attendee: Attendee)

data class Attendee(val AttendeeId: String, val ExternalUserId: String, val JoinToken: String)

/**
 * Only two codes exist in this stub; the Chime SDK enum has many more, for failures such as
 * dropped audio or an ended meeting.
 */
enum class MeetingSessionStatusCode { OK, Left }

data class MeetingSessionStatus(val statusCode: MeetingSessionStatusCode?)
