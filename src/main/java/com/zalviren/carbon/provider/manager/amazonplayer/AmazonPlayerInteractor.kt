/*
 * Contract for a video player shown in an AmazonPlayerView. initPlayer hands over the context, the
 * views, the stream url and an optional listener. The host activity's resume, pause and destroy
 * are forwarded to the player. The remaining calls drive or query playback and the overlay
 * controls.
 */
package com.zalviren.carbon.provider.manager.amazonplayer

import android.content.Context
import android.view.View
import com.zalviren.carbon.view.amazon.AmazonPlayerView

interface AmazonPlayerInteractor {

    fun isLandscape(): Boolean

    fun onActivityResume()

    fun onActivityPause()

    fun onActivityDestroy()

    fun isPlaying(): Boolean

    fun isPlayerReady(): Boolean

    fun setImagePlayButtonVisibility(isVisible: Boolean)

    fun setTouchPanelVisibility(isVisible: Boolean)

    fun isTouchPanelVisible(): Boolean

    fun play()

    fun pause()

    fun setViewerCount(count: Long, isViewerCountEnabled: Boolean)

    fun initPlayer(
        context: Context,
        inputBaseView: AmazonPlayerView,
        rootView: View,
        url: String,
        amazonPlayerListener: AmazonPlayerManager.AmazonPlayerListener?
    )
}
