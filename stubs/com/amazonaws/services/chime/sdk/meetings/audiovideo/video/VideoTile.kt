// Stand-in for the Amazon Chime SDK: video tiles, their observer and the views they render into.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video

data class VideoTileState(val tileId: Int, val attendeeId: String, val isLocalTile: Boolean)

interface VideoTileObserver {
    fun onVideoTileAdded(tileState: VideoTileState) {}
    fun onVideoTileRemoved(tileState: VideoTileState) {}
    fun onVideoTilePaused(tileState: VideoTileState) {}
    fun onVideoTileResumed(tileState: VideoTileState) {}
}

interface VideoRenderView
