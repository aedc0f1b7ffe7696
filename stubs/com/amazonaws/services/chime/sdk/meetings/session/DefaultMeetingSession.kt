// Stand-in for the Amazon Chime SDK: a meeting session (see AudioVideoFacade for what it does).
package com.amazonaws.services.chime.sdk.meetings.session

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The context argument is ignored in this stub, whereas the Chime SDK's session uses it to reach
 * the device's audio and camera.
 */
class DefaultMeetingSession(val configuration: MeetingSessionConfiguration, context: Context) {

    val audioVideo: AudioVideoFacade = Session(configuration)

    private class Session(private val configuration: MeetingSessionConfiguration) : AudioVideoFacade {
        private val handler = Handler(Looper.getMainLooper())
        private val self = AttendeeInfo(configuration.credentials.attendeeId, configuration.credentials.externalUserId)
        private val audioVideoObservers = CopyOnWriteArraySet<AudioVideoObserver>()
        private val realtimeObservers = CopyOnWriteArraySet<RealtimeObserver>()
        private val tileObservers = CopyOnWriteArraySet<VideoTileObserver>()
        private val boundViews = HashMap<Int, VideoRenderView>()
        private var started = false
        private var localTile: VideoTileState? = null

        private fun post(block: () -> Unit) {
            handler.post(block)
        }

        override fun start() {
            if (started) return
            started = true
            post {
                audioVideoObservers.forEach { it.onAudioSessionStartedConnecting(false) }
                audioVideoObservers.forEach { it.onAudioSessionStarted(false) }
                realtimeObservers.forEach { it.onAttendeesJoined(arrayOf(self)) }
            }
        }

        override fun stop() {
            if (!started) return
            stopLocalVideo()
            started = false
            boundViews.clear()
            post {
                realtimeObservers.forEach { it.onAttendeesLeft(arrayOf(self)) }
                audioVideoObservers.forEach { it.onAudioSessionStopped(MeetingSessionStatus(MeetingSessionStatusCode.OK)) }
            }
            leave()
        }

        // tells the meeting service behind the signaling URL, when there is one, that this attendee left
        private fun leave() {
            val signaling = configuration.urls.signalingURL
            if (!signaling.startsWith("http")) return
            Thread {
                runCatching {
                    (URL("$signaling/attendees/${self.externalUserId}").openConnection() as HttpURLConnection).run {
                        requestMethod = "DELETE"
                        responseCode
                        disconnect()
                    }
                }
            }.start()
        }

        override fun addAudioVideoObserver(observer: AudioVideoObserver) { audioVideoObservers.add(observer) }
        override fun removeAudioVideoObserver(observer: AudioVideoObserver) { audioVideoObservers.remove(observer) }
        override fun addRealtimeObserver(observer: RealtimeObserver) { realtimeObservers.add(observer) }
        override fun removeRealtimeObserver(observer: RealtimeObserver) { realtimeObservers.remove(observer) }
        override fun addVideoTileObserver(observer: VideoTileObserver) { tileObservers.add(observer) }
        override fun removeVideoTileObserver(observer: VideoTileObserver) { tileObservers.remove(observer) }

        override fun startLocalVideo() {
            if (!started || localTile != null) return
            val tile = VideoTileState(LOCAL_TILE_ID, self.attendeeId, true)
            localTile = tile
            post {
                audioVideoObservers.forEach { it.onVideoSessionStartedConnecting() }
                audioVideoObservers.forEach { it.onVideoSessionStarted(MeetingSessionStatus(MeetingSessionStatusCode.OK)) }
                tileObservers.forEach { it.onVideoTileAdded(tile) }
            }
        }

        override fun stopLocalVideo() {
            val tile = localTile ?: return
            localTile = null
            post { tileObservers.forEach { it.onVideoTileRemoved(tile) } }
        }

        // Remote video is never started or stopped in this stub; the Chime SDK subscribes to or
        // drops other attendees' video here.
        override fun startRemoteVideo() {}

        override fun stopRemoteVideo() {}

        override fun realtimeLocalMute(): Boolean {
            if (!started) return false
            post { realtimeObservers.forEach { it.onAttendeesMuted(arrayOf(self)) } }
            return true
        }

        override fun realtimeLocalUnmute(): Boolean {
            if (!started) return false
            post { realtimeObservers.forEach { it.onAttendeesUnmuted(arrayOf(self)) } }
            return true
        }

        // Does nothing in this stub; the Chime SDK switches the local camera between front and
        // back.
        override fun switchCamera() {}

        // Only records the view; nothing is ever drawn into it, unlike the Chime SDK, which
        // renders the tile's frames in the bound view.
        override fun bindVideoView(videoView: VideoRenderView, tileId: Int) { boundViews[tileId] = videoView }

        override fun unbindVideoView(tileId: Int) { boundViews.remove(tileId) }
    }

    private companion object {
        const val LOCAL_TILE_ID = 1
    }
}
