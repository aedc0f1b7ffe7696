// Stand-in for the Amazon Chime SDK: attendee presence and mute events.
package com.amazonaws.services.chime.sdk.meetings.realtime

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo

interface RealtimeObserver {
    fun onAttendeesJoined(attendeeInfo: Array<AttendeeInfo>) {}
    fun onAttendeesLeft(attendeeInfo: Array<AttendeeInfo>) {}
    fun onAttendeesDropped(attendeeInfo: Array<AttendeeInfo>) {}
    fun onAttendeesMuted(attendeeInfo: Array<AttendeeInfo>) {}
    fun onAttendeesUnmuted(attendeeInfo: Array<AttendeeInfo>) {}
}
