// Stand-in for the Amazon Chime SDK: audio/video control of a meeting session, with no media and
// no meeting service: start() connects this attendee alone, local video gives a local tile, mute
// and unmute are reported, stop() leaves (and tells the signaling URL, where the backend that made the
// meeting hears it); observers are called on the main thread.
package com.amazonaws.services.chime.sdk.meetings.audiovideo

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver

interface AudioVideoFacade {
    fun start()
    fun stop()
    fun addAudioVideoObserver(observer: AudioVideoObserver)
    fun removeAudioVideoObserver(observer: AudioVideoObserver)
    fun addRealtimeObserver(observer: RealtimeObserver)
    fun removeRealtimeObserver(observer: RealtimeObserver)
    fun addVideoTileObserver(observer: VideoTileObserver)
    fun removeVideoTileObserver(observer: VideoTileObserver)
    fun startLocalVideo()
    fun stopLocalVideo()
    fun startRemoteVideo()
    fun stopRemoteVideo()
    fun realtimeLocalMute(): Boolean
    fun realtimeLocalUnmute(): Boolean
    fun switchCamera()
    fun bindVideoView(videoView: VideoRenderView, tileId: Int)
    fun unbindVideoView(tileId: Int)
}
