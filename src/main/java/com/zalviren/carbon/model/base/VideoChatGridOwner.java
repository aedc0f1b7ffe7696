package com.zalviren.carbon.model.base;

/**
 * The screen that holds a video chat grid: told when the session connects, the participants
 * change, and video or microphone turn on or off.
 */
public interface VideoChatGridOwner {

    void onSessionConnected();

    void onParticipantListUpdated();

    void onVideoStarted();

    void onVideoStopped();

    void onMicrophoneEnabled();

    void onMicrophoneDisabled();
}
