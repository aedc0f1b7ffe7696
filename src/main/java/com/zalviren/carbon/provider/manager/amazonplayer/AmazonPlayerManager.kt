/*
 * Wraps an IVS MediaPlayer for one screen and keeps a set of overlay views in step with it.
 * initPlayer binds the views from a root layout, creates the player, registers the player, surface
 * and layout listeners, and loads the URL. After that, control comes mostly from Player.Listener
 * callbacks. A READY state caps quality, marks the media initiated, notifies the caller and starts
 * playback; play and pause do nothing useful before that. Text metadata cues are parsed as JSON
 * into AmazonCue and feed a viewer-count overlay, which shows only while the touch panel is open.
 * initPlayer must run before any other method, because the lateinit views are assigned there.
 */
package com.zalviren.carbon.provider.manager.amazonplayer

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.ErrorType
import com.amazonaws.ivs.player.MediaPlayer
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.Quality
import com.amazonaws.ivs.player.TextMetadataCue
import com.amazonaws.ivs.player.ViewUtil
import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.model.amazon.AmazonCue
import com.zalviren.carbon.view.amazon.AmazonPlayerView
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.utils.TextUtilsFrame

/**
 * The private constructor means instances come only from createInstance, typed as
 * AmazonPlayerInteractor.
 */
class AmazonPlayerManager private constructor() : AmazonPlayerInteractor {

    /**
     * Set to true on each READY state, and nothing in this class sets it back to false. It gates
     * play, pause, isPlayerReady and whether the touch panel may open.
     */
    private var isMediaInitiated = false
    private var isPlayerCueInitiated = false
    private var isViewerStateInitiated = false
    private var isPanelVisible = false
    private var isPlaying = false
    /**
     * Lets onActivityResume restart playback only after onActivityPause has run, so a resume with
     * no earlier pause does not call play.
     */
    private var isActivityPaused = false
    private var isViewerCountEnabled = false

    /**
     * Kept so that the refresh button on the error layer can reload the same URL through
     * loadUrl().
     */
    private var playUrl = ""
    private var player: MediaPlayer? = null
    private lateinit var baseView: AmazonPlayerView
    private var amazonPlayerListener: AmazonPlayerListener? = null

    /**
     * Null until the first onVideoSizeChanged and reset in onActivityDestroy. The layout listener
     * uses these to reapply the video size after the view's bounds change.
     */
    private var videoWidth: Int? = null
    private var videoHeight: Int? = null
    /**
     * Written by setPlayerQuality for every quality it checks, so it ends up matching the
     * orientation of the last entry in the player's quality list. It stays true if no list is
     * read.
     */
    private var isLandscape = true

    private lateinit var surfaceViewPlayer: SurfaceView
    private lateinit var viewTouchClick: View
    private lateinit var imagePlayPause: ImageView
    private lateinit var viewStreamState: View
    private lateinit var viewViewerCount: View
    private lateinit var textViewCount: TextView
    /**
     * Captured in surfaceCreated and handed to the player.
     */
    private var surface: Surface? = null

    private lateinit var viewErrorLayer: View
    private lateinit var textErrorMessage: TextView
    private lateinit var imageRefresh: ImageView

    override fun isLandscape(): Boolean {
        return isLandscape
    }

    @Synchronized
    override fun onActivityResume() {
        // Without the paused flag, a resume before READY would reach play() and show the retry
        // snackbar.
        if (isActivityPaused) {
            isActivityPaused = false
            play()
        }
    }

    @Synchronized
    override fun onActivityPause() {
        // The flag is set before pause(), so resume will call play() even if this pause failed
        // because the media was not yet initiated.
        isActivityPaused = true
        pause()
    }

    @Synchronized
    override fun onActivityDestroy() {
        // Clearing the stored size means the next onVideoSizeChanged always applies layout params.
        // The listeners are removed before release() so the released player and the surface no
        // longer call back into this object.
        videoWidth = null
        videoHeight = null

        surfaceViewPlayer.removeOnLayoutChangeListener(onLayoutChangeListener)
        surfaceViewPlayer.holder.removeCallback(surfaceHolderCallback)
        player?.run {
            removeListener(playerListener)
            release()
        }
    }

    @Synchronized
    override fun isPlaying(): Boolean {
        return isPlaying
    }

    @Synchronized
    override fun isPlayerReady(): Boolean {
        return isMediaInitiated
    }

    /**
     * The button is shown only when the caller asks for it and the touch panel flag is already
     * open.
     */
    @Synchronized
    override fun setImagePlayButtonVisibility(isVisible: Boolean) {
        // The play button stays hidden while the view is in state 3
        if (isVisible && isTouchPanelVisible() && baseView.getViewState() != 3) {
            imagePlayPause.visibility = View.VISIBLE
        } else {
            imagePlayPause.visibility = View.GONE
        }
    }

    @Synchronized
    override fun setTouchPanelVisibility(isVisible: Boolean) {
        // Only records the flag. The actual views are toggled by setTouchToolsPanelVisibility and
        // the visibility helpers, which read it back.
        isPanelVisible = isVisible
    }

    @Synchronized
    override fun isTouchPanelVisible(): Boolean {
        return isPanelVisible
    }

    @Synchronized
    private fun loadUrl() {
        // Reloads the last stored URL. The refresh button on the error layer calls this.
        loadUrl(playUrl)
    }

    @Synchronized
    private fun loadUrl(playUrl: String) {
        // The URL is stored even when there is no player, so a later refresh retries the same
        // address.
        this.playUrl = playUrl
        val player = this.player
        // With no player, nothing loads and the user gets a retry snackbar instead.
        player?.load(Uri.parse(playUrl)) ?: run {
            Logger.warn(
                TAG,
                "loadUrl() is not successful playUrl: $playUrl"
            )
            baseView.showSnackbarError(R.string.please_try_again)
        }
    }

    @Synchronized
    override fun play() {
        Logger.debug(TAG, "play() called")
        // Inside player?.run the bare play() resolves to MediaPlayer.play, because the player is
        // the nearest receiver, so this does not recurse. setPlaying resolves to this class. The
        // return leaves this method, so the warning path runs only when the media is not initiated
        // or there is no player.
        if (checkMediaInitiated()) {
            player?.run {
                setPlaying(true)
                baseView.onPlayerLoadMoreState()
                play()
                return
            }
        }

        Logger.warn(TAG, "play() is not successful")
        baseView.showSnackbarError(R.string.please_try_again)
    }

    @Synchronized
    override fun pause() {
        Logger.debug(TAG, "pause() called")
        // Mirrors play(): the bare pause() inside run is the player's own pause, and the return
        // skips the warning.
        if (checkMediaInitiated()) {
            player?.run {
                setPlaying(false)
                baseView.onPlayerContentState()
                pause()
                return
            }
        }

        Logger.warn(TAG, "pause() is not successful")
        baseView.showSnackbarError(R.string.please_try_again)
    }

    @Synchronized
    override fun setViewerCount(count: Long, isViewerCountEnabled: Boolean) {
        Logger.debug(
            TAG,
            "setViewerCount() called with: count = $count, isViewerCountEnabled = $isViewerCountEnabled"
        )
        // A count of 0 is shown as 1, while any other count is shown as is. For example, 0 becomes
        // "1" and 5 stays 5.
        val mCount = if (count == 0L) 1 + count else count

        // A negative count leaves the text unchanged, but the enabled flag and the visibility are
        // still updated below.
        if (count > -1) {
            textViewCount.text = TextUtilsFrame.formatCount(mCount)
        }

        // The first call marks the viewer state as initiated. Before that,
        // setViewerStateVisibility keeps the stream-state group hidden.
        if (!isViewerStateInitiated()) {
            setViewerStateInitiated()
        }

        setViewerCountEnabled(isViewerCountEnabled)
        setViewerStateVisibility(true, isViewerCountEnabled())
    }

    @Synchronized
    private fun setMediaInitiated() {
        // The flag must be set before hiding the error layer. Hiding it calls
        // setTouchToolsPanelVisibility(true), which opens the panel only if isPlayerReady() is
        // already true.
        isMediaInitiated = true
        setErrorLayerVisibility(false)
    }

    @Synchronized
    private fun checkMediaInitiated(): Boolean {
        if (isMediaInitiated) {
            return true
        }

        Logger.warn(TAG, "checkMediaInitiated: media was not initiated")
        return false
    }

    private val playerListener = object : Player.Listener() {
        override fun onAnalyticsEvent(name: String, properties: String) {
            super.onAnalyticsEvent(name, properties)
            Logger.debug(
                TAG,
                "onAnalyticsEvent() called with: name = $name, properties = $properties"
            )
        }

        // Only TextMetadataCue is handled, and other cue types are ignored. Any exception from
        // parsing or handling is logged and swallowed, so a bad cue does not stop the player.
        override fun onCue(cue: Cue) {
            Logger.debug(TAG, "onCue() called with: cue = $cue")
            try {
                if (cue is TextMetadataCue) {
                    val text = cue.text
                    Logger.debug(TAG, "onCue: text: $text")
                    val amazonCue = CarbonApp.getInstance().gsonInstance.fromJson(text, AmazonCue::class.java)
                    Logger.debug(TAG, "onCue: amazonCue.viewerCount: ${amazonCue.viewerCount}")
                    if (!isPlayerCueInitiated()) {
                        setPlayerCueInitiated()
                    }
                    // The caller gets the parsed cue before the viewer-count views are updated
                    // from it.
                    amazonPlayerListener?.onCue(amazonCue)
                    setViewerCount(amazonCue.viewerCount, amazonCue.isViewerCountEnabled)
                }
            } catch (e: Exception) {
                Log.e(TAG, "onCue: ", e)
            }
        }

        override fun onDurationChanged(duration: Long) {
            Logger.debug(TAG, "onDurationChanged() called with: duration = $duration")
        }

        override fun onError(exception: PlayerException) {
            Logger.debug(TAG, "onError() called with: exception = $exception")
            baseView.onPlayerContentState()
            val errorType = exception.errorType
            // Both network error types map to the no-connection message; every other type maps to
            // the generic stream error. Showing the error layer also closes the touch panel.
            val errorResIntType: Int = when (errorType) {
                ErrorType.ERROR_NETWORK, ErrorType.ERROR_NETWORK_IO -> R.string.error_no_connection
                else -> R.string.player_stream_error
            }
            val errorMessage = ResourceHelper.getString(errorResIntType)
            setErrorLayerVisibility(true, errorMessage)
        }

        override fun onQualityChanged(quality: Quality) {
            Logger.debug(TAG, "onQualityChanged() called with: quality = $quality")
        }

        override fun onRebuffering() {
            Logger.debug(TAG, "onRebuffering() called")
            baseView.onPlayerLoadMoreState()
        }

        override fun onSeekCompleted(seekDuration: Long) {
            Logger.debug(TAG, "onSeekCompleted() called with: seekDuration = $seekDuration")
            baseView.onPlayerContentState()
        }

        override fun onStateChanged(state: Player.State) {
            Logger.debug(TAG, "onStateChanged() called with: state = $state")
            when (state) {
                // Buffering counts as playing, so the icon shows pause while loading.
                Player.State.BUFFERING -> {
                    baseView.onPlayerLoadMoreState()
                    setPlaying(true)
                }

                Player.State.READY -> {
                    // Quality is capped before playback starts. The media is marked initiated
                    // before play() is called, so play()'s check passes. setPlaying(false) is then
                    // overwritten by play()'s setPlaying(true).
                    setPlayerQuality()
                    baseView.onPlayerContentState()
                    setMediaInitiated()
                    amazonPlayerListener?.onReady()
                    setPlaying(false)
                    // Here play() resolves to this class's play(), because Player.Listener has no
                    // play method.
                    play()
                }

                Player.State.IDLE, Player.State.ENDED -> {
                    baseView.onPlayerContentState()
                    setPlaying(false)
                }

                Player.State.PLAYING -> {
                    baseView.onPlayerContentState()
                    setPlaying(true)
                }

                else -> baseView.onPlayerContentState()
            }
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {
            Logger.debug(
                TAG,
                "onVideoSizeChanged() called with: width = $width, height = $height"
            )
            // The first size always applies, since videoWidth is null then. Later sizes apply only
            // when either dimension changes.
            if (videoWidth == null || (width != videoWidth) || (height != videoHeight)) {
                videoWidth = width
                videoHeight = height
                ViewUtil.setLayoutParams(surfaceViewPlayer, width, height)
            }
        }
    }

    @Synchronized
    private fun setPlayerQuality() {
        // Only qualities whose shorter side is at most 720 qualify. Among those, a later entry
        // replaces the current pick unless it is smaller, so ties go to the later one. For
        // example, with 1920x1080, 1280x720 and 852x480: 1080 is over 720, 720 is taken, and 480
        // is below 720, so the cap is 1280x720. A square quality goes through the portrait branch.
        val qualities = player?.qualities
        qualities?.run {
            var lastQuality: Quality? = null
            // Pick the highest quality whose shorter side is at most 720
            forEach {
                val width = it.width
                val height = it.height
                if (width > height) {
                    isLandscape = true
                    if (height > 720) {
                        return@forEach
                    }
                    if (lastQuality != null && height < lastQuality!!.height) {
                        return@forEach
                    }
                } else {
                    isLandscape = false
                    if (width > 720) {
                        return@forEach
                    }
                    if (lastQuality != null && width < lastQuality!!.width) {
                        return@forEach
                    }
                }
                lastQuality = it
            }
            // If nothing qualifies, the auto quality limit is left unchanged.
            if (lastQuality != null) {
                Logger.debug(TAG, "setPlayerQuality: lastQuality: $lastQuality")
                player?.setAutoMaxQuality(lastQuality)
            }
        }
    }

    @Synchronized
    private fun setPlaying(isPlaying: Boolean) {
        Logger.debug(TAG, "setPlaying() called with: isPlaying = $isPlaying")
        // Keeps the flag and the play/pause icon in step. Every place that changes the playing
        // state goes through here.
        this.isPlaying = isPlaying
        imagePlayPause.setImageResource(if (isPlaying) R.drawable.ic_player_pause else R.drawable.ic_player_play)
    }

    private val onLayoutChangeListener =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            Logger.debug(
                TAG,
                "onLayoutChange() called with: v = $v, " +
                        "left = $left, top = $top, right = $right, bottom = $bottom, " +
                        "oldLeft = $oldLeft, oldTop = $oldTop, oldRight = $oldRight, oldBottom = $oldBottom"
            )
            // Only real bound changes are handled; repeated layouts with the same bounds are
            // ignored.
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // On rotation player layout params changed
                val initialWidth = right - left
                val initialHeight = bottom - top
                Logger.debug(
                    TAG,
                    "onLayoutChange: On rotation player layout params changed " +
                            "initialWidth: $initialWidth initialHeight: $initialHeight"
                )
                // Deferred to the view's message queue, so the size is reapplied after the current
                // layout pass instead of during it. initialWidth and initialHeight keep the bounds
                // from the moment the change was seen.
                surfaceViewPlayer.post {
                    // Local copies let Kotlin smart-cast the mutable fields to non-null for the
                    // comparisons below.
                    val videoWidth = videoWidth
                    val videoHeight = videoHeight
                    if (videoWidth != null && videoHeight != null) {
                        if ((initialWidth != videoWidth) || (initialHeight != videoHeight)) {
                            Logger.debug(
                                TAG,
                                "onLayoutChange: On rotation player layout params changed " +
                                        "videoWidth: $videoWidth videoHeight: $videoHeight"
                            )
                            ViewUtil.setLayoutParams(surfaceViewPlayer, videoWidth, videoHeight)
                        }
                    }
                }
            }
        }

    private val surfaceHolderCallback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            Logger.debug(
                TAG,
                "surfaceChanged() called with: holder = $holder, format = $format, width = $width, height = $height"
            )
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            Logger.debug(TAG, "surfaceCreated() called with: holder = $holder")
            // The surface can be created before or after the player exists. When the player is
            // still null the surface is only stored, not passed on.
            surface = holder.surface
            player?.setSurface(surface)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            Logger.debug(TAG, "surfaceDestroyed() called with: holder = $holder")
            // Detaches the surface from the player when the holder reports it destroyed.
            player?.setSurface(null)
        }
    }

    @Synchronized
    override fun initPlayer(
        context: Context,
        inputBaseView: AmazonPlayerView,
        rootView: View,
        url: String,
        amazonPlayerListener: AmazonPlayerListener?
    ) {
        Logger.debug(
            TAG,
            "initPlayer() called with: context = $context, " +
                    "inputBaseView = $inputBaseView, rootView = $rootView, " +
                    "url = $url, amazonPlayerListener = $amazonPlayerListener"
        )
        // Each lookup uses !!, so a layout missing any of these ids throws here before any state
        // is set.
        surfaceViewPlayer = rootView.findViewById<SurfaceView>(R.id.surfaceView_amazon_player)!!
        viewTouchClick = rootView.findViewById<View>(R.id.view_touch_click)!!
        imagePlayPause = rootView.findViewById<ImageView>(R.id.image_play_pause)!!
        viewStreamState = rootView.findViewById<View>(R.id.linear_stream_state)!!
        viewViewerCount = rootView.findViewById<View>(R.id.linear_view_count)!!
        textViewCount = rootView.findViewById<TextView>(R.id.text_view_count)!!
        viewErrorLayer = rootView.findViewById<View>(R.id.frame_error_layer)!!
        imageRefresh = rootView.findViewById<ImageView>(R.id.image_refresh)!!
        textErrorMessage = rootView.findViewById<TextView>(R.id.text_player_error)!!
        this.baseView = inputBaseView
        this.amazonPlayerListener = amazonPlayerListener

        player = MediaPlayer(context)
        player?.run {
            // The listener is added before loadUrl, so the state changes caused by loading reach
            // playerListener.
            addListener(playerListener)
        } ?: run {
            Logger.warn(TAG, "initPlayer() is not successful")
            baseView.showSnackbarError(R.string.please_try_again)
            return
        }
        // The surface callback is registered after the player exists, so surfaceCreated can hand
        // the surface straight to it.
        surfaceViewPlayer.addOnLayoutChangeListener(onLayoutChangeListener)
        surfaceViewPlayer.holder.addCallback(surfaceHolderCallback)
        loadUrl(url)

        viewTouchClick.setOnClickListener {
            setTouchToolsPanelVisibility(!isTouchPanelVisible())
        }

        // Taps do nothing until the first READY. After that they toggle between pause and play,
        // based on the isPlaying flag.
        imagePlayPause.setOnClickListener {
            if (isPlayerReady()) {
                if (isPlaying()) {
                    pause()
                } else {
                    play()
                }
            }
        }
    }

    /**
     * The panel opens only once the player is ready. Otherwise every request acts as a close. The
     * icon is refreshed because the playing state may have changed while the panel was hidden.
     */
    private fun setTouchToolsPanelVisibility(willBeVisible: Boolean) {
        if (willBeVisible && isPlayerReady()) {
            setTouchPanelVisibility(true)
            imagePlayPause.setImageResource(if (isPlaying()) R.drawable.ic_player_pause else R.drawable.ic_player_play)
            setImagePlayButtonVisibility(true)
            setViewerStateVisibility(true)
        } else {
            setTouchPanelVisibility(false)
            setImagePlayButtonVisibility(false)
            setViewerStateVisibility(false)
        }
    }

    /**
     * When hiding, the default empty message clears the old text. The refresh click listener is
     * replaced on each call. Clicking it shows the loading state, hides the refresh button and
     * message, and reloads the stored URL.
     */
    private fun setErrorLayerVisibility(isVisible: Boolean, errorMessage: String = "") {
        textErrorMessage.text = errorMessage
        viewErrorLayer.visibility = if (isVisible) View.VISIBLE else View.GONE
        setImageRefreshButtonAndErrorMessageVisibility(isVisible)
        imageRefresh.setOnClickListener {
            baseView.onPlayerLoadMoreState()
            setImageRefreshButtonAndErrorMessageVisibility(false)
            loadUrl()
        }
        // Showing the error closes the tools panel. Hiding it asks to reopen the panel, which
        // succeeds only if the player is ready.
        setTouchToolsPanelVisibility(!isVisible)
    }

    private fun setImageRefreshButtonAndErrorMessageVisibility(isVisible: Boolean) {
        val value = if (isVisible) View.VISIBLE else View.GONE
        imageRefresh.visibility = value
        textErrorMessage.visibility = value
    }

    @Synchronized
    private fun isPlayerCueInitiated(): Boolean {
        return isPlayerCueInitiated
    }

    @Synchronized
    private fun setViewerStateInitiated() {
        isViewerStateInitiated = true
    }

    @Synchronized
    private fun isViewerStateInitiated(): Boolean {
        return isViewerStateInitiated
    }

    @Synchronized
    private fun setPlayerCueInitiated() {
        isPlayerCueInitiated = true
    }

    /**
     * Not synchronized itself, but its only caller here, setViewerCount, is.
     */
    private fun setViewerCountEnabled(isEnabled: Boolean = false) {
        isViewerCountEnabled = isEnabled
    }

    @Synchronized
    private fun isViewerCountEnabled(): Boolean {
        return isViewerCountEnabled
    }

    @Synchronized
    private fun setViewerStateVisibility(isVisible: Boolean) {
        setViewerStateVisibility(isVisible, isViewerCountEnabled())
    }

    @Synchronized
    private fun setViewerStateVisibility(isVisible: Boolean, isViewerCountVisible: Boolean) {
        // The stream-state group appears only when the caller asks for it, the panel is open and a
        // viewer count has arrived. When the group is hidden, the viewer-count view keeps its last
        // visibility.
        if (isVisible && isTouchPanelVisible() && isViewerStateInitiated()) {
            viewStreamState.visibility = View.VISIBLE
            viewViewerCount.visibility = if (isViewerCountVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            viewStreamState.visibility = View.GONE
        }
    }

    /**
     * onReady fires on every READY state, not just the first. onCue fires for each text cue that
     * parses, before the viewer count is applied.
     */
    interface AmazonPlayerListener {
        fun onReady()
        fun onCue(amazonCue: AmazonCue)
    }

    companion object {
        private const val TAG = "AmazonPlayerManager"

        /**
         * Each call returns a new instance with no views or player, so initPlayer must be called
         * on it first.
         */
        fun createInstance(): AmazonPlayerInteractor {
            return AmazonPlayerManager()
        }
    }
}
