// Stand-in for the Amazon Chime SDK: audio and video session events.
package com.amazonaws.services.chime.sdk.meetings.audiovideo

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus

data class AttendeeInfo(val attendeeId: String, val externalUserId: String)

/**
 * Empty default bodies here; the Chime SDK makes these callbacks abstract.
 */
interface AudioVideoObserver {
    fun onAudioSessionStartedConnecting(reconnecting: Boolean) {}
    fun onAudioSessionStarted(reconnecting: Boolean) {}
    fun onAudioSessionDropped() {}
    fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {}
    fun onAudioSessionCancelledReconnect() {}
    fun onConnectionRecovered() {}
    fun onConnectionBecamePoor() {}
    fun onVideoSessionStartedConnecting() {}
    fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {}
    fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) {}
}
