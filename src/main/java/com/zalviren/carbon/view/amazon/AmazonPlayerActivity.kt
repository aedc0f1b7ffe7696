/*
 * Plays a live or recorded stream in a full-screen player and overlays group chat, Q&A and polling
 * pages on top of it. Launch parameters travel from the nested Builder through Intent extras into
 * initExtras, then to the presenter's initFlow, which is posted to run once the view is set up.
 * The presenter calls back into the view methods to start the player, update the viewer count,
 * show the interaction buttons, open a page and toggle badges. The player interactor is driven by
 * the activity lifecycle, and the single addedFragment field tracks the page currently shown over
 * the player. Back presses and rotations read that field, together with the latest
 * AttendeeInteractionItem, to decide the orientation, the fullscreen flags and which buttons are
 * visible.
 */
package com.zalviren.carbon.view.amazon

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import butterknife.BindView

import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.amazonplayer.AmazonPlayerModule
import com.zalviren.carbon.model.amazon.AmazonCue
import com.zalviren.carbon.model.base.AttendeeInteractionItem
import com.zalviren.carbon.model.base.StreamItem
import com.zalviren.carbon.provider.manager.amazonplayer.AmazonPlayerInteractor
import com.zalviren.carbon.provider.manager.amazonplayer.AmazonPlayerManager
import com.zalviren.carbon.view.event.groupchat.GroupChatToolbarFragment
import com.zalviren.carbon.view.event.polling.PollingToolbarFragment
import com.zalviren.carbon.view.event.qanda.QAToolbarFragment
import com.zalviren.carbon.view.home.HomeActivity
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.helper.FragmentHelper
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.utils.WindowHelper
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout

import javax.inject.Inject

class AmazonPlayerActivity : BaseActivity<AmazonPlayerActivityView, AmazonPlayerActivityPresenter>(), AmazonPlayerActivityView, AmazonPlayerView {
    /**
     * Returned from initPresenter, so injection in initDagger has to fill it before the base class
     * asks for the presenter.
     */
    @Inject
    protected lateinit var presenterAmazonPlayer: AmazonPlayerActivityPresenter // inner presenter

    /**
     * Owns the actual player: it gets resume, pause and destroy calls, play-button visibility and
     * viewer-count updates from this activity.
     */
    @Inject
    protected lateinit var amazonPlayerInteractor: AmazonPlayerInteractor

    // player
    @BindView(R.id.msfl_amazon_player)
    protected lateinit var msflAmazonPlayer: MultiStateFrameLayout

    /**
     * Not used directly here; the player is created inside msflAmazonPlayer by the interactor.
     */
    @BindView(R.id.surfaceView_amazon_player)
    protected lateinit var surfaceViewPlayer: SurfaceView

    // player buttons
    @BindView(R.id.view_player_toolbar)
    protected lateinit var viewPlayerToolbar: View

    @BindView(R.id.image_back)
    protected lateinit var imageBack: View

    @BindView(R.id.text_title)
    protected lateinit var textTitle: TextView

    @BindView(R.id.flexbox_bottom_buttons)
    protected lateinit var viewBottomButtons: View

    @BindView(R.id.frame_player_chat)
    protected lateinit var frameChat: View

    @BindView(R.id.text_notification_badge_chat)
    protected lateinit var viewNotificationChat: View

    @BindView(R.id.text_button_chat)
    protected lateinit var textButtonChat: TextView

    @BindView(R.id.frame_player_q_a)
    protected lateinit var frameQA: View

    @BindView(R.id.text_notification_badge_q_a)
    protected lateinit var viewNotificationQA: View

    @BindView(R.id.text_button_q_a)
    protected lateinit var textButtonQA: TextView

    @BindView(R.id.frame_player_polling)
    protected lateinit var framePolling: View

    @BindView(R.id.text_notification_badge_polling)
    protected lateinit var viewNotificationPolling: View

    @BindView(R.id.text_button_polling)
    protected lateinit var textButtonPolling: TextView

    /**
     * Holds the last item pushed by the presenter. It stays null until the first
     * updateToolsView(item) call, and while it is null the parameterless updateToolsView does
     * nothing.
     */
    private var attendeeInteractionItem: AttendeeInteractionItem? = null

    // incoming parameters
    private var streamCaller: Int? = null
    /**
     * Read back from extras with a default of -1, so a missing value shows up as -1 rather than
     * null.
     */
    private var streamId: Long? = null
    /**
     * Read with getBoolean and no explicit default, so a missing extra becomes false.
     */
    private var isRecording: Boolean? = null

    @Suppress("KDocUnresolvedReference")
    class Builder : BaseActivity.CoreBuilder<Builder, AmazonPlayerActivity>() {
        /**
         * These fields mirror the activity's launch parameters and stay null until their setters
         * are called.
         */
        private var streamCaller: Int? = null
        private var streamId: Long? = null
        private var isRecording: Boolean? = null

        override fun initClass(): Class<AmazonPlayerActivity> {
            return AmazonPlayerActivity::class.java
        }

        /**
         * The checks below only log values that are null or not positive. Every value is still
         * written into the intent, so validation is left to whoever reads the extras.
         */
        override fun addExtras(extras: Intent): Intent {
            val intent = super.addExtras(extras)
            if (streamCaller == null || streamCaller!! <= 0) {
                Logger.debug(TAG, "streamCaller is not valid: $streamCaller")
            }
            if (streamId == null || streamId!! <= 0) {
                Logger.debug(TAG, "streamId is not valid: $streamId")
            }
            if (isRecording == null) {
                Logger.debug(TAG, "isRecording is not valid: $isRecording")
            }
            intent.putExtra(KEY_STREAM_CALLER, streamCaller)
            intent.putExtra(KEY_STREAM_ID, streamId)
            intent.putExtra(KEY_IS_RECORDING, isRecording)
            return intent
        }

        /**
         * setter of [streamCaller] - stream caller id
         * @param streamCaller caller id
         * @return this builder for chained calls
         */
        fun streamCaller(streamCaller: Int?): Builder {
            this.streamCaller = streamCaller
            return this
        }

        /**
         * setter of [streamId] - stream id
         * @param streamId stream id
         * @return this builder for chained calls
         */
        fun streamId(streamId: Long?): Builder {
            this.streamId = streamId
            return this
        }

        /**
         * setter of [isRecording] - is playback
         * @param isRecording initial value
         * @return this builder for chained calls
         */
        fun isRecording(isRecording: Boolean?): Builder {
            this.isRecording = isRecording
            return this
        }

        companion object {
            private const val TAG = "AmazonPlayer.Builder"
        }
    }

    /**
     * Dagger init sub component
     */
    override fun initDagger() {
        // The subcomponent comes from HomeActivity's static home controller component, so that
        // component has to exist when this activity starts.
        super.initDagger()
        HomeActivity.getHomeControllerComponent()
                .createAmazonPlayerSubComponent(AmazonPlayerModule())
                .inject(this)
    }

    /**
     * Each extra is read with an explicit fallback. For example, a stream launched without a
     * caller id gets streamCaller = -1.
     */
    override fun initExtras(extras: Bundle) {
        super.initExtras(extras)
        // retrieve parameters
        streamCaller = extras.getInt(KEY_STREAM_CALLER, -1)
        streamId = extras.getLong(KEY_STREAM_ID, -1)
        isRecording = extras.getBoolean(KEY_IS_RECORDING)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_amazon_player
    }

    override fun initMultiStateLayout(): MultiStateFrameLayout? {
        // Tints the progress indicator white before the layout is handed to the base class for its
        // state switching.
        msflAmazonPlayer.setProgressBarColorResId(R.color.white)
        return msflAmazonPlayer
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps the screen awake for the whole time the player is in the foreground.
        WindowHelper.keepScreenOn(this)
        imageBack.setOnClickListener { _: View? ->
            Logger.debug(TAG, "onClick: imageBack")
            finishActivity()
        }
        // Posting defers initFlow to a later pass of the UI thread's message queue, so the flow
        // starts after onActivityCreated has finished and the views are in place.
        imageBack.post {
            presenter!!.initFlow(streamCaller, streamId, isRecording)
        }
    }

    override fun initPresenter(): AmazonPlayerActivityPresenter? {
        return presenterAmazonPlayer
    }

    override fun onStart() {
        super.onStart()
        // Started in onStart rather than onCreate, so the counter is restarted each time the
        // activity becomes visible again.
        presenterAmazonPlayer.startUptimeCounter()
    }

    override fun onResume() {
        super.onResume()
        amazonPlayerInteractor.onActivityResume()
    }

    override fun onPause() {
        super.onPause()
        amazonPlayerInteractor.onActivityPause()
    }

    /**
     * Returning to content brings back the interactor's play button.
     */
    override fun onContentState() {
        super.onContentState()
        amazonPlayerInteractor.setImagePlayButtonVisibility(true)
    }

    /**
     * While loading, taps on the state layout's background are blocked and the play button is
     * hidden.
     */
    override fun onLoadMoreState() {
        super.onLoadMoreState()
        multiStateFrameLayout!!.setBackgroundClickable(false)
        amazonPlayerInteractor.setImagePlayButtonVisibility(false)
    }

    override fun onPlayerContentState() {
        onContentState()
    }

    /**
     * The call order matters here: onLoadMoreState disables background clicks, and the next line
     * turns them back on, so the player's own loading state keeps the background clickable.
     */
    override fun onPlayerLoadMoreState() {
        onLoadMoreState()
        multiStateFrameLayout!!.setBackgroundClickable(true)
    }

    override fun isOverrideOrientation(): Boolean {
        return false
    }

    override fun initBaseView(): AmazonPlayerActivityView? {
        return this
    }

    /**
     * Runs the config-aware update directly, even when attendeeInteractionItem is null. In that
     * case only the title, toolbar, fullscreen flags and bottom-button container are reset.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.debug(TAG, "onConfigurationChanged() called with: newConfig = $newConfig")
        updateToolsView(newConfig)
    }

    /**
     * Send initial steam watcher on ready
     *
     * @param streamItem stream item
     */
    override fun initPlayer(streamItem: StreamItem) {
        // A null URL aborts with a retry snackbar, and no player is created.
        val streamUrl = streamItem.streamUrl
        if (streamUrl == null) {
            Logger.debug(TAG, "initPlayer: streamUrl: $streamUrl is empty")
            showSnackbarError(R.string.please_try_again)
            return
        }
        amazonPlayerInteractor.initPlayer(this, this, msflAmazonPlayer, streamUrl,
                object : AmazonPlayerManager.AmazonPlayerListener {
                    // The interaction buttons are laid out and the watcher is reported only after
                    // the player says it is ready.
                    override fun onReady() {
                        updateToolsView()
                        presenter!!.sendStreamWatcher()
                    }

                    // Cue events from the player are ignored.
                    override fun onCue(amazonCue: AmazonCue) {}
                })
    }

    /**
     * Get viewer count changes
     *
     * @param viewerCount          number of viewers
     * @param isViewerCountEnabled `true` when should show number of viewers, `false` - otherwise
     */
    @Synchronized
    override fun updateViewerCount(viewerCount: Long, isViewerCountEnabled: Boolean) {
        amazonPlayerInteractor.setViewerCount(viewerCount, isViewerCountEnabled)
    }

    @Synchronized
    override fun updateToolsView(attendeeInteractionItem: AttendeeInteractionItem) {
        // The item is stored first, so the parameterless overload sees it and does not return
        // early.
        this.attendeeInteractionItem = attendeeInteractionItem
        updateToolsView()
    }

    @Synchronized
    private fun openFragment(fragment: BaseFragment<*, *>) {
        // Recording the fragment here is what onBackPressed later uses to decide whether back
        // closes the page or leaves the activity.
        addedFragment = fragment
        replaceFragment(R.id.frame_player_outer, fragment)
        // Locks the screen to portrait, in either direction, while a page covers the player.
        // onBackPressed restores UNSPECIFIED afterwards.
        updateRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
    }

    @Synchronized
    private fun updateRequestedOrientation(requestedOrientation: Int) {
        this.requestedOrientation = requestedOrientation
    }

    override fun onBackPressed() {
        Logger.debug(TAG, "onBackPressed() called")
        // With no page open, back falls through to the default behaviour and leaves the player.
        if (addedFragment == null) {
            super.onBackPressed()
            return
        }
        // The open page gets first chance to consume back, for example to close its own inner
        // state.
        if (FragmentHelper.handleBackPressed(addedFragment)) {
            return
        }
        addedFragment!!.removeSelf()
        // The page is gone, and its own listening ended, before the player's starts again below.
        supportFragmentManager.executePendingTransactions()
        val lastAddedFragment = addedFragment
        addedFragment = null
        updateRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        // Badge observation restarts only for the page type that just closed, because
        // openInternalPage removed that type's listener when the page opened.
        if (lastAddedFragment is GroupChatToolbarFragment) {
            presenter!!.startBadgeUpdateObservation(TYPE_GROUP_CHAT)
        } else if (lastAddedFragment is QAToolbarFragment) {
            presenter!!.startBadgeUpdateObservation(TYPE_QA)
        } else if (lastAddedFragment is PollingToolbarFragment) {
            presenter!!.startBadgeUpdateObservation(TYPE_POLLING)
        }
    }

    /**
     * Each holder pairs the current value with a setter that casts the restored object back to its
     * boxed type, for example Long for streamId.
     */
    override fun willSaveVariables(): List<VariableHolder> {
        val variables = super.willSaveVariables()
        variables.add(VariableHolder(streamId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                streamId = input as Long
            }
        }))
        variables.add(VariableHolder(streamCaller, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                streamCaller = input as Int
            }
        }))
        variables.add(VariableHolder(isRecording, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                isRecording = input as Boolean
            }
        }))
        return variables
    }

    override fun onDestroy() {
        // The interactor is torn down before the base destroy runs, so the player is released
        // while the activity's views still exist.
        amazonPlayerInteractor.onActivityDestroy()
        super.onDestroy()
    }

    /**
     * Update the tools view for the current configuration
     */
    @Synchronized
    private fun updateToolsView() {
        // The player's onReady can fire before the presenter has supplied an item, and that case
        // returns here without touching the views.
        if (attendeeInteractionItem == null) {
            Logger.warn(TAG, "updateToolsView: attendeeInteractionItem is null")
            return
        }
        updateToolsView(resources.configuration)
    }

    @Synchronized
    private fun updateToolsView(configuration: Configuration) {
        Logger.debug(TAG, "updateToolsView() called with: configuration = $configuration")
        // The title is cleared first, so it stays empty when no item is available.
        textTitle.text = ""
        // In portrait the toolbar is shown and fullscreen is switched off. In landscape the
        // toolbar is hidden and the window goes fullscreen.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewPlayerToolbar.visibility = View.VISIBLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        } else {
            viewPlayerToolbar.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // The default is INVISIBLE only when the interactor reports landscape while the device is
        // in portrait. That keeps the row's space reserved, and in every other case the row is
        // GONE.
        viewBottomButtons.visibility = if (amazonPlayerInteractor.isLandscape() && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) View.INVISIBLE else View.GONE
        if (attendeeInteractionItem != null) {
            textTitle.text = attendeeInteractionItem?.interactorTitle
            var needShowBottomButtons = false
            // Each feature is first hidden and its click listener cleared, so a feature that was
            // switched off loses both its button and its handler.
            frameChat.visibility = View.GONE
            textButtonChat.setOnClickListener(null)
            if (attendeeInteractionItem!!.isChatActive) {
                needShowBottomButtons = true
                frameChat.visibility = View.VISIBLE
                textButtonChat.setOnClickListener { v: View? ->
                    Logger.debug(TAG, "onClick() chat called with: v = $v")
                    presenter!!.executeInternalPageOpening(TYPE_GROUP_CHAT)
                }
            }
            frameQA.visibility = View.GONE
            textButtonQA.setOnClickListener(null)
            if (attendeeInteractionItem!!.isQandAActive) {
                needShowBottomButtons = true
                frameQA.visibility = View.VISIBLE
                textButtonQA.setOnClickListener { v: View? ->
                    Logger.debug(TAG, "onClick() q&a called with: v = $v")
                    presenter!!.executeInternalPageOpening(TYPE_QA)
                }
            }
            framePolling.visibility = View.GONE
            textButtonPolling.setOnClickListener(null)
            if (attendeeInteractionItem!!.isPollActive) {
                needShowBottomButtons = true
                framePolling.visibility = View.VISIBLE
                textButtonPolling.setOnClickListener { v: View? ->
                    Logger.debug(TAG, "onClick() polling called with: v = $v")
                    presenter!!.executeInternalPageOpening(TYPE_POLLING)
                }
            }
            // Example: in portrait with only Q&A active, frameQA is visible and the row becomes
            // VISIBLE. In landscape with all three active, the frames are visible but the row
            // stays hidden.
            if (needShowBottomButtons && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                viewBottomButtons.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The type's listener is removed and its badge hidden before the page opens. A type matching
     * no branch still loses its listener, but no page opens.
     */
    override fun openInternalPage(playerObserveType: String, componentId: Long, sessionId: Long?,
                                  liveStreamId: Long?) {
        presenter!!.removeListenerRegistration(playerObserveType)
        updateButtonBadge(playerObserveType, false)
        when (playerObserveType) {
            TYPE_GROUP_CHAT -> openFragment(GroupChatToolbarFragment.Builder()
                    .componentId(componentId)
                    .liveStreamId(liveStreamId)
                    .sessionId(sessionId)
                    .build())
            TYPE_QA -> openFragment(QAToolbarFragment.Builder()
                    .componentId(componentId)
                    .liveStreamId(liveStreamId)
                    .sessionId(sessionId)
                    .build())
            TYPE_POLLING -> openFragment(PollingToolbarFragment.Builder()
                    .componentId(componentId)
                    .sessionId(sessionId)
                    .liveStreamId(liveStreamId)
                    .build())
        }
    }

    /**
     * Showing or hiding bubble with unread message
     *
     * @param playerObserveType playerObserveType
     * @param show              indicates whether showing or hiding is needed
     */
    @Synchronized
    override fun updateButtonBadge(playerObserveType: String, show: Boolean) {
        // An unrecognised type leaves viewNotification null, so the call changes nothing.
        var viewNotification: View? = null
        if (TYPE_GROUP_CHAT == playerObserveType) {
            viewNotification = viewNotificationChat
        } else if (TYPE_QA == playerObserveType) {
            viewNotification = viewNotificationQA
        } else if (TYPE_POLLING == playerObserveType) {
            viewNotification = viewNotificationPolling
        }
        viewNotification?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Null means the player is shown alone. Otherwise it holds the page placed in
     * frame_player_outer.
     */
    private var addedFragment: BaseFragment<*,*>? = null

    companion object {
        private const val KEY_STREAM_CALLER = "streamCaller"
        /**
         * Extra keys shared by Builder.addExtras and initExtras, so changing one side alone breaks
         * parameter passing.
         */
        private const val KEY_STREAM_ID = "streamItemId"
        private const val KEY_IS_RECORDING = "isRecording"

        /**
         * Page-type strings passed to the presenter for opening pages, removing listeners and
         * observing badges, and compared in openInternalPage and updateButtonBadge.
         */
        private const val TYPE_GROUP_CHAT = "chat"
        private const val TYPE_QA = "qa"
        private const val TYPE_POLLING = "polling"
    }
}
