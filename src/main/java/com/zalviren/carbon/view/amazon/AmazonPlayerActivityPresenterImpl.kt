/*
 * Presenter for the player screen, driven by an activity view. `initFlow` validates the launch
 * arguments, loads the stream from Realm and hands it to `passStreamResult`. That method stores
 * the stream and its attendee item, sets up the player and tools, then arms three badge listeners:
 * chat through a Firestore snapshot query, and Q&A and polling through realtime-database
 * references. EventBus handlers swap the attendee item or close the screen when its component or
 * live stream changes. A one-minute interval reports watching telemetry, and `detachView` tears
 * down all listeners and the interval.
 */
package com.zalviren.carbon.view.amazon

import android.util.Log

import com.zalviren.carbon.R
import com.zalviren.carbon.model.base.AttendeeInteractionItem
import com.zalviren.carbon.model.base.StreamItem
import com.zalviren.carbon.model.entity.LiveStream
import com.zalviren.carbon.model.entity.Poll
import com.zalviren.carbon.model.entity.Question
import com.zalviren.carbon.model.entity.StreamLiveData
import com.zalviren.carbon.model.entity.StreamReplayData
import com.zalviren.carbon.model.entity.realtime.RealTime
import com.zalviren.carbon.model.event.UpdateComponentEvent
import com.zalviren.carbon.model.event.UpdateLiveStreamEvent
import com.zalviren.carbon.model.event.UpdateSessionEvent
import com.zalviren.carbon.provider.helper.ChatHelper
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.provider.helper.FirestoreHelper
import com.zalviren.carbon.provider.helper.PollingHelper
import com.zalviren.carbon.provider.helper.QAHelper
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.google.common.eventbus.Subscribe
import com.google.firebase.database.DatabaseReference
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.ListenerRegistration
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.widget.FrameCompletableObserver
import com.drarerex.frame.provider.widget.FrameSingleObserver
import com.drarerex.frame.provider.widget.OnAsyncGetter
import com.drarerex.frame.view.activity.BaseActivityPresenterImpl

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.util.concurrent.TimeUnit

class AmazonPlayerActivityPresenterImpl(private val firestoreInteractor: FirestoreInteractor,
                                        private val eventInteractor: EventInteractor,
                                        private val telemetryListener: CarbonTelemetryListener) : BaseActivityPresenterImpl<AmazonPlayerActivityView>(), AmazonPlayerActivityPresenter {
    /**
     * Stays -1 until `initFlow` accepts its arguments; after that it is 1 or 2 (see the `when` in
     * `initFlow`).
     */
    private var streamCaller: Int = -1
    /**
     * Stays -1 until `initFlow` succeeds; `sendStreamWatcher` sends whatever value is here when it
     * is called.
     */
    private var streamId: Long = -1

    /**
     * Set only by `passStreamResult`, and only when both values are non-null; every badge,
     * telemetry and page-opening path does nothing while these are null.
     */
    private var streamItem: StreamItem? = null
    private var attendeeInteractionItem: AttendeeInteractionItem? = null

    /**
     * Created on first use and registered once with the base presenter's disposables; it is
     * cleared rather than disposed so it can hold the next interval.
     */
    private var trackUptimeDisposable: CompositeDisposable? = null

    /**
     * Non-null while a listener is attached; the matching remove method nulls each one, so
     * removing twice does nothing.
     */
    private var databaseReferenceQA: DatabaseReference? = null
    private var databaseReferencePolling: DatabaseReference? = null
    private var listenerRegistrationChat: ListenerRegistration? = null
    private var isRecording: Boolean = false

    /**
     * The null check makes `addDisposable` run for the composite only once, however many times the
     * counter is restarted.
     */
    @Synchronized
    private fun addUptimeCounterDisposable(disposable: Disposable) {
        Logger.debug(TAG, "addUptimeCounterDisposable() called with: disposable = [$disposable]")

        if (trackUptimeDisposable == null) {
            trackUptimeDisposable = CompositeDisposable()
            addDisposable(trackUptimeDisposable)
        }

        trackUptimeDisposable?.add(disposable)
    }

    @Synchronized
    private fun clearUptimeCounterDisposable() {
        Logger.debug(TAG, "stopUptimeCounter() called")
        // `clear()` disposes the current interval but keeps the composite usable, unlike
        // `dispose()`.
        trackUptimeDisposable?.clear()
    }

    @Synchronized
    private fun getUptimeObserver(): DisposableObserver<Long> {
        // ticks once a minute while the stream is being watched
        return Observable.interval(1, 1, TimeUnit.MINUTES, Schedulers.computation()).subscribeWith(object : DisposableObserver<Long>() {

            override fun onComplete() {
                Logger.debug(TAG, "onComplete() called")
            }

            override fun onError(e: Throwable) {
                Log.e(TAG, "onError: ", e)
            }

            override fun onNext(aLong: Long) {
                Logger.debug(TAG, "onNext() called with: tick = $aLong")
                // Ticks keep arriving while the activity is inactive; they are only skipped, so
                // reporting resumes without a restart.
                if (!view.getSelfActivity().isActive) {
                    return
                }
                // If the item has both a parent session and a parent live stream, both are
                // reported on the same tick.
                streamItem?.run {
                    parentSession?.run {
                        Logger.debug(TAG, "onNext: session is getting watched")
                        telemetryListener.trackSessionStreamWatching(this)
                    }

                    parentLiveStream?.run {
                        Logger.debug(TAG, "onNext: live stream is getting watched")
                        telemetryListener.trackLiveStreamWatching(this)
                    }
                }
            }
        })
    }

    @Synchronized
    private fun kickUser() {
        view.showToast(R.string.amazon_player_has_been_disabled)
        // The toast is shown before the delayed removal so the user sees why the player closes.
        removeSelfDelayed()
    }

    @Synchronized
    private fun observeMessages(eventId: Long, componentId: Long,
                                sessionId: Long?, liveStreamId: Long?,
                                lastMessageCreationTimestamp: Long) {
        Logger.debug(TAG, "observeMessages() called with: eventId = $eventId, componentId = $componentId, " +
                "sessionId = $sessionId, liveStreamId = $liveStreamId, " +
                "lastMessageCreationTimestamp = $lastMessageCreationTimestamp")

        // The chat id is fetched asynchronously, so any old listener is dropped now rather than
        // left running during the fetch.
        removeChatListener()

        addDisposable(firestoreInteractor.getGroupChatId(eventId, sessionId, liveStreamId)
                .subscribeWith(object : FrameSingleObserver<String>() {
                    override fun onSuccess(chatId: String) {
                        super.onSuccess(chatId)

                        // The query matches only undeleted messages (`deleted_at` -1) of this chat
                        // updated after the given timestamp; `limit(1)` is enough because the
                        // result only decides whether to show the badge. Firestore requires the
                        // inequality field to be the first `orderBy`.
                        val query = firestoreInteractor
                                .getGroupChatMessagesCollectionRef(eventId)
                                .whereEqualTo("chat_id", chatId)
                                .whereEqualTo("deleted_at", -1)
                                .orderBy("updated_at")
                                .whereGreaterThan("updated_at", lastMessageCreationTimestamp)
                                .limit(1)

                        // Removed again because an earlier overlapping call may have attached its
                        // listener while this fetch was pending; without this, that listener would
                        // leak.
                        removeChatListener()
                        listenerRegistrationChat = query.addSnapshotListener { snapshots, e ->
                            if (e != null) {
                                Logger.error(TAG, "onEvent: ", e)
                                return@addSnapshotListener
                            }

                            FirestoreHelper.initDocumentChangeList(snapshots) { documentChange ->
                                Logger.debug(TAG, "observeMessages() called with: documentChange = $documentChange")
                                // The first ADDED change detaches the chat listener and lights the
                                // badge, so the badge is set once; another call to
                                // `startBadgeUpdateObservation("chat")` is needed to watch for
                                // further messages.
                                if (DocumentChange.Type.ADDED == documentChange.type) {
                                    removeListenerRegistration("chat")
                                    view.updateButtonBadge("chat", true)
                                }
                            }
                        }
                    }
                }))

    }

    @Synchronized
    private fun observePolling(streamItem: StreamItem, eventId: Long, componentId: Long,
                               lastTimeStamp: Long) {
        removePollingListener()

        // If the helper returns null, nothing is attached and the field stays null.
        databaseReferencePolling = PollingHelper.getComponentPollingReference(
                eventInteractor.databaseReferenceEventDependent,
                eventId, componentId,
                streamItem.parentSession?.id,
                streamItem.parentLiveStream?.id)

        val currentUser = SessionManager.getCurrentUser()

        databaseReferencePolling?.let {
            // The timestamp is stored for the current user on this reference before the change
            // listeners are attached.
            RealTimeManager.setUserBoardToLocal(it, lastTimeStamp, currentUser.id)

            // The same getter is passed for both callback slots, so both report through
            // `asyncGetterPolling`.
            addDisposable(RealTimeManager
                    .addItemChangeListenersCompletable(it, Poll::class.java,
                            asyncGetterPolling, asyncGetterPolling, currentUser, false)
                    .subscribeWith(FrameCompletableObserver()))

        }
    }

    @Synchronized
    private fun observeQA(streamItem: StreamItem, eventId: Long, componentId: Long, lastTimeStamp: Long) {
        removeQAListener()

        databaseReferenceQA = QAHelper.getQaListDatabaseReference(
                eventInteractor.databaseReferenceEventDependent,
                eventId, componentId,
                streamItem.parentSession?.id,
                streamItem.parentLiveStream?.id)

        val currentUser = SessionManager.getCurrentUser()

        databaseReferenceQA?.let {
            RealTimeManager.setUserBoardToLocal(it, lastTimeStamp, currentUser.id)

            addDisposable(RealTimeManager
                    .addItemChangeListenersCompletable(it, Question::class.java,
                            asyncGetterQA, asyncGetterQA, currentUser, false)
                    .subscribeWith(FrameCompletableObserver()))
        }
    }

    @Synchronized
    private fun passStreamResult(streamItem: StreamItem?, attendeeInteractionItem: AttendeeInteractionItem?) {
        // Both values are required; otherwise the fields keep their previous values and only an
        // error snackbar is shown.
        if (streamItem != null && attendeeInteractionItem != null) {
            this.streamItem = streamItem
            this.attendeeInteractionItem = attendeeInteractionItem
            view.initPlayer(streamItem)
            view.updateToolsView(attendeeInteractionItem)
            startBadgeUpdateObservation(streamItem, attendeeInteractionItem, "all", true)
        } else {
            view.showSnackbarError(R.string.please_try_again)
        }
    }

    @Synchronized
    private fun removeChatListener() {
        // The field is nulled inside the block, so a second call finds nothing to remove.
        listenerRegistrationChat?.run {
            remove()
            listenerRegistrationChat = null
        }
    }

    @Synchronized
    private fun removePollingListener() {
        databaseReferencePolling?.let {
            RealTimeManager.removeChildEventReference(it, true)
            databaseReferencePolling = null
        }
    }

    @Synchronized
    private fun removeQAListener() {
        databaseReferenceQA?.let {
            RealTimeManager.removeChildEventReference(it, true)
            databaseReferenceQA = null
        }
    }

    @Subscribe
    @Synchronized
    internal fun handleUpdateComponentEvent(updateComponentEvent: UpdateComponentEvent) {
        Logger.debug(TAG, "handleUpdateComponentEvent() called with: updateComponentEvent = $updateComponentEvent")

        attendeeInteractionItem?.run {
            val component = updateComponentEvent.`object`
            if (component != null && interactorComponentId == component.id) {
                // A removed or hidden component closes the player; any other change only toggles
                // the viewer count display.
                if (updateComponentEvent.isRemoved || component.isHidden) {
                    kickUser()
                } else {
                    view.updateViewerCount(isViewerCountEnabled = component.isViewerCountEnabled)
                }
            }
        }
    }

    @Subscribe
    @Synchronized
    internal fun handleUpdateLiveStreamEvent(updateLiveStreamEvent: UpdateLiveStreamEvent) {
        Logger.debug(TAG, "handleUpdateLiveStreamEvent() called with: updateLiveStreamEvent = $updateLiveStreamEvent")

        attendeeInteractionItem?.run {
            val liveStream = updateLiveStreamEvent.`object`
            // Only the live stream being watched counts; for example, an update for id 7 is
            // ignored while `interactorId` is 12.
            if (liveStream != null && liveStream.id == interactorId) {
                if (updateLiveStreamEvent.isRemoved) {
                    kickUser()
                } else {
                    // The updated live stream replaces the stored attendee item, so later badge
                    // observation uses its current component id.
                    attendeeInteractionItem = liveStream
                    view.updateToolsView(liveStream)
                }
            }
        }
    }

    @Subscribe
    @Synchronized
    internal fun handleUpdateSessionEvent(updateSessionEvent: UpdateSessionEvent) {
        Logger.debug(TAG, "handleUpdateSessionEvent() called with: updateSessionEvent = $updateSessionEvent")

        attendeeInteractionItem?.run {
            // Unlike component and live-stream events, a removed session does not close the
            // player; the event is ignored.
            if (!updateSessionEvent.isRemoved) {
                val session = updateSessionEvent.`object`
                if (session != null && session.id == interactorId) {
                    attendeeInteractionItem = session
                    view.updateToolsView(session)
                }
            }
        }
    }

    @Synchronized
    override fun initFlow(streamCaller: Int?, streamId: Long?, isRecording: Boolean?) {
        // All three values must be present, and both numbers must be positive. For example,
        // `streamCaller` 0 or a null `isRecording` shows the error and leaves the fields at their
        // defaults.
        val validData = streamCaller != null && streamCaller > 0
                && streamId != null && streamId > 0
                && isRecording != null

        if (!validData) {
            Logger.warn(TAG, "initFlow: streamCaller: $streamCaller or streamId: $streamId or isRecording: $isRecording is not valid")
            view.showSnackbarError(R.string.please_try_again)
            return
        }

        // Smart casts do not carry through the `validData` flag, so explicit casts are used; the
        // check above guarantees they are non-null.
        this.streamCaller = streamCaller as Int
        this.streamId = streamId as Long
        this.isRecording = isRecording as Boolean

        // `use` closes the Realm instance when the block ends, after `passStreamResult` has run.
        Realm.getDefaultInstance().use { realm ->
            var streamItem: StreamItem? = null
            var attendeeInteractionItem: AttendeeInteractionItem? = null

            // 1: live stream, 2: session stream
            when (streamCaller) {
                1 -> {
                    streamItem = RealmInteractorImpl.getAndCopyFromRealmById(realm, LiveStream::class.java, this.streamId)
                    attendeeInteractionItem = streamItem?.parentLiveStream
                }
                2 -> {
                    // For session streams, `isRecording` picks replay data over live data.
                    streamItem = if (this.isRecording) {
                        RealmInteractorImpl.getAndCopyFromRealmById(realm, StreamReplayData::class.java, this.streamId)
                    } else {
                        RealmInteractorImpl.getAndCopyFromRealmById(realm, StreamLiveData::class.java, this.streamId)
                    }

                    attendeeInteractionItem = streamItem?.parentSession
                }
            }
            passStreamResult(streamItem, attendeeInteractionItem)
        }
    }

    @Synchronized
    override fun removeListenerRegistration(playerObserveType: String) {
        Logger.debug(TAG, "removeListenerRegistration() called with: playerObserveType = $playerObserveType")
        // Unknown type strings are ignored.
        when (playerObserveType) {
            "chat" -> removeChatListener()
            "qa" -> removeQAListener()
            "polling" -> removePollingListener()
            "all" -> {
                removeChatListener()
                removeQAListener()
                removePollingListener()
            }
        }
    }

    override fun sendStreamWatcher() {
        // `streamId` is read when this method is called; the endpoint name comes from the item's
        // own `streamCaller`, not from the presenter field.
        addDisposable(Single.just(streamId)
                .flatMap { streamId ->
                    streamItem?.let {
                        val streamCaller: String? = when (it.streamCaller) {
                            1 -> "LiveStream"
                            2 -> "Session"
                            else -> null
                        }
                        if (streamCaller != null) {
                            return@flatMap eventInteractor.sendStreamWatcher(streamCaller, streamId)
                        }
                    }
                    // Reached when no item is loaded or its caller is neither 1 nor 2; the error
                    // is logged below and swallowed.
                    Single.error(RuntimeException("startViewerInterval: couldn't init send stream watcher"))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable { streamWatcherResponse ->
                    view.updateViewerCount(streamWatcherResponse.viewerCount, streamWatcherResponse.isViewerCountEnabled)
                    Completable.complete()
                }
                .onErrorResumeNext {
                    Log.e(TAG, "startViewerInterval: onErrorResumeNext: ", it)
                    Completable.complete()
                }
                .subscribeWith(FrameCompletableObserver()))
    }

    @Synchronized
    override fun startBadgeUpdateObservation(playerObserveType: String) {
        startBadgeUpdateObservation(streamItem, attendeeInteractionItem, playerObserveType)
    }

    @Synchronized
    override fun startUptimeCounter() {
        Logger.debug(TAG, "startUptimeCounter() called")
        // Clearing first means at most one interval runs; each call also restarts the one-minute
        // delay.
        clearUptimeCounterDisposable()
        addUptimeCounterDisposable(getUptimeObserver())
    }

    override fun detachView(retainInstance: Boolean) {
        // Listeners are removed before the base class detaches the view, so later callbacks find
        // no listener to fire.
        removeListenerRegistration("all")
        clearUptimeCounterDisposable()
        super.detachView(retainInstance)
    }

    override fun executeInternalPageOpening(playerObserveType: String) {
        streamItem?.run {
            // A caller of 1 passes the live stream id as the last argument; any other caller
            // passes the session id in the third argument. Each `return` exits the whole method.
            if (1 == this.streamCaller) {
                parentLiveStream?.run {
                    view.openInternalPage(playerObserveType, componentId, null, id)
                    return
                }
            } else {
                parentSession?.run {
                    view.openInternalPage(playerObserveType, componentId, id, null)
                    return
                }
            }
        }

        // Reached when no item is loaded or the matching parent is missing.
        view.showSnackbarError(R.string.please_try_again)
    }

    @Synchronized
    private fun startBadgeUpdateObservation(streamItem: StreamItem?, attendeeInteractionItem: AttendeeInteractionItem?,
                                            playerObserveType: String, isFirst: Boolean = false) {
        // The existing listener of this type is always removed first, so calling again re-arms it,
        // even if the checks below then return early.
        removeListenerRegistration(playerObserveType)

        if (streamItem == null || attendeeInteractionItem == null) {
            Logger.warn(TAG, "startMessageObservation: couldn't start observing")
            return
        }

        // The event id comes from the locally stored component; if that component is missing,
        // nothing is observed.
        val eventId = ComponentHelper
                .getComponent(attendeeInteractionItem.interactorComponentId)?.eventId
        val interactorComponentId = attendeeInteractionItem.interactorComponentId

        if (eventId == null) {
            Logger.warn(TAG, "startMessageObservation: couldn't start observing")
            return
        }

        // The work is deferred until subscription, and no scheduler is set, so it runs on the
        // calling thread. `nowForChat` is taken at that moment, so only changes after now set a
        // badge.
        val addCompletable = Completable.fromCallable {
            val nowForChat = ChatHelper.getNowForChat()

            when (playerObserveType) {
                "chat" -> {
                    observeMessages(eventId, interactorComponentId, streamItem.parentSession?.id, streamItem.parentLiveStream?.id, nowForChat)
                }
                "qa" -> {
                    observeQA(streamItem, eventId, interactorComponentId, nowForChat)
                }
                "polling" -> {
                    observePolling(streamItem, eventId, interactorComponentId, nowForChat)
                }
                "all" -> {
                    // Chat, Q&A and polling are each re-armed with the same timestamp.
                    observeMessages(eventId, interactorComponentId, streamItem.parentSession?.id, streamItem.parentLiveStream?.id, nowForChat)
                    observeQA(streamItem, eventId, interactorComponentId, nowForChat)
                    observePolling(streamItem, eventId, interactorComponentId, nowForChat)
                }
            }
        }

        addDisposable(addCompletable
                .subscribeWith(FrameCompletableObserver()))
    }

    private val asyncGetterPolling = object : OnAsyncGetter<Completable, RealTime> {
        override fun onGet(input: RealTime): Completable {
            // Subscribing on the main thread keeps the view call on the UI thread; any other type
            // leaves the badge unchanged.
            return Completable.fromCallable {
                // type 1: update
                if (input.type == 1) {
                    view.updateButtonBadge("polling", true)
                }
            }.subscribeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Same as the polling getter, but it lights the "qa" badge.
     */
    private val asyncGetterQA = object : OnAsyncGetter<Completable, RealTime> {
        override fun onGet(input: RealTime): Completable {
            return Completable.fromCallable {
                // type 1: update
                if (input.type == 1) {
                    view.updateButtonBadge("qa", true)
                }
            }.subscribeOn(AndroidSchedulers.mainThread())
        }
    }
}
