/*
 * Keeps the video room list for one event component up to date. It loads the full list once, then
 * applies realtime changes reported by a database listener. Each change starts either a delayed
 * full reload or a single-room fetch, and the fetched room is posted as an UpdateVideoRoomEvent.
 * The event handler pushes the room onto a queue, and a single-thread task drains that queue into
 * a publisher. The publisher stream batches rooms, keeps the last change per id, merges them into
 * the view's items, sorts them and hands them to the view on the main thread.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist

import android.util.Log
import androidx.annotation.StringRes
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.model.entity.realtime.RealTime
import com.zalviren.carbon.model.event.UpdateVideoRoomEvent
import com.zalviren.carbon.model.event.VideoRoomBanNotificationEvent
import com.zalviren.carbon.provider.helper.ChatHelper
import com.zalviren.carbon.provider.helper.VideoRoomHelper
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.zalviren.carbon.provider.network.interactor.videochat.VideoChatInteractor
import com.zalviren.carbon.view.videochat.VideoChatNestActivity
import com.google.common.eventbus.Subscribe
import com.google.firebase.database.DatabaseReference
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.widget.FrameCompletableObserver
import com.drarerex.frame.provider.widget.FrameSingleObserver
import com.drarerex.frame.provider.widget.OnAsyncGetter
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class VideoRoomListPresenterImpl(
        private val eventInteractor: EventInteractor,
        val videoChatInteractor: VideoChatInteractor
) : BaseListFragmentPresenterImpl<VideoRoom, VideoRoomListView>(), VideoRoomListPresenter {

    /**
     * Holds both the queue drain task and the delayed full reload. Clearing it for one also
     * disposes the other if it is still pending.
     */
    private val videoRoomListUpdateDisposable: CompositeDisposable = CompositeDisposable()

    private var isObservationInitialized: Boolean = false

    /**
     * Points at the reference whose child listener is active. removeVideoRoomListener detaches
     * that listener and sets this back to null.
     */
    private var videoRoomDatabaseReference: DatabaseReference? = null
    /**
     * Rooms emitted here reach only subscribers that are already attached. Anything drained before
     * observeVideoRooms subscribes is lost.
     */
    private var messagePublisher: PublishProcessor<VideoRoom> = PublishProcessor.create()

    /**
     * True while a drain is running or about to run without delay. While it is false, the next
     * push treats any scheduled drain as replaceable.
     */
    private val isTaskStarted = AtomicBoolean()

    /**
     * Single thread for the drain timer and loop, so two drains never run at the same time.
     */
    private val updateMessageExecutorService = Executors.newFixedThreadPool(1)
    /**
     * Single thread on which the batching stream is subscribed and its trailing timer runs.
     */
    private val computeMessageExecutorService = Executors.newFixedThreadPool(1)

    /**
     * Works as a FIFO queue: push adds at the head and pollLast takes from the tail, so rooms
     * reach the publisher in arrival order.
     */
    private val messageQueue = LinkedList<VideoRoom>()

    /**
     * Per-batch map from room id to its latest change. A later change for the same id replaces the
     * earlier value, so if a batch holds an addUpdate and then a delete for id 7, only the delete
     * is applied.
     */
    private class UpdateHolder {
        var realTimeQueueList = LinkedHashMap<Long, VideoRoom>()
    }

    /**
     * resultList stays null when there is nothing to apply, which tells the subscriber to leave
     * the view untouched.
     */
    private class ResultHolder(
            var resultList: ArrayList<VideoRoom>? = null
    )

    override fun attachView(view: VideoRoomListView, compositeDisposable: CompositeDisposable) {
        super.attachView(view, compositeDisposable)
        /**
         * Registers the custom composite with the base disposables so it is disposed along with
         * them.
         */
        addDisposable(videoRoomListUpdateDisposable)
    }

    private fun addCustomListDisposable(disposable: Disposable) {
        videoRoomListUpdateDisposable.add(disposable)
    }

    private fun clearCustomListDisposable() {
        videoRoomListUpdateDisposable.clear()
    }

    @Synchronized
    private fun pollMessage(): VideoRoom? {
        // Takes the oldest queued room. This method and pushMessage share the instance lock, so a
        // push either lands before the empty check and gets drained, or finds the flag false and
        // schedules a new task.
        val videoRoom: VideoRoom? = this.messageQueue.pollLast()
        if (videoRoom == null) this.isTaskStarted.set(false)
        return videoRoom
    }

    @Synchronized
    private fun pushMessage(videoRoom: VideoRoom, isDelayed: Boolean = true) {
        // While no drain is running, any drain still waiting on its timer is disposed here and
        // replaced below. Rooms arriving every 300 ms therefore keep restarting the 500 ms wait.
        // This also cancels a pending full reload from fetchVideoRoomListForUpdate.
        if (!this.isTaskStarted.get())
            clearCustomListDisposable()

        messageQueue.push(videoRoom)

        if (!this.isTaskStarted.get()) {
            // Once 50 or more rooms are pending, isDelayed becomes false and the 500 ms branch is
            // skipped. For example, with 49 queued the next push still takes the delayed path, but
            // with 50 it goes straight to Completable.complete().
            addCustomListDisposable(executeTask(isDelayed && messageQueue.size < 50L))
        }
    }

    @Synchronized
    private fun executeTask(isDelayed: Boolean = true): Disposable {
        Logger.debug(TAG, "executeTask() called with: isDelayed = $isDelayed")
        // Without a delay the flag is set before returning, so pushes that arrive before the drain
        // thread starts only enqueue their room.
        if (!isDelayed) {
            this.isTaskStarted.set(true)
        }

        return (if (isDelayed)
            Completable.timer(500L, TimeUnit.MILLISECONDS, Schedulers.from(updateMessageExecutorService))
        else
            Completable.complete())
                .subscribeOn(Schedulers.from(updateMessageExecutorService))
                .observeOn(Schedulers.from(updateMessageExecutorService))
                .andThen(
                        Completable.create { e ->
                            this.isTaskStarted.set(true)
                            // The loop polls until the queue is empty, so rooms pushed while it
                            // runs go out in the same run. pollMessage resets the flag once
                            // nothing is left.
                            var videoRoom = pollMessage()
                            while (videoRoom != null) {
                                this.messagePublisher.onNext(videoRoom)
                                videoRoom = pollMessage()
                            }
                            e.onComplete()
                        }
                )
                .subscribeWith(object : FrameCompletableObserver() {
                    // The flag is reset on both completion and error, so a failed drain does not
                    // stop later pushes from scheduling a new one.
                    override fun onComplete() {
                        super.onComplete()
                        this@VideoRoomListPresenterImpl.isTaskStarted.set(false)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        this@VideoRoomListPresenterImpl.isTaskStarted.set(false)
                    }
                })
    }

    /**
     * On failure the view switches to its error state. On success the list is filled, and only
     * then are the realtime stream and database listener set up, starting from the current chat
     * time.
     */
    private fun fetchVideoRoomListInitial(eventId: Long, componentId: Long) {
        addDisposable(
                fetchVideoRoomListComponentTask(eventId, componentId).subscribeWith(
                        object : WorkerDisposableSingleObserver<ArrayList<VideoRoom>>(this.view, true) {
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                this@VideoRoomListPresenterImpl.view.onErrorState()
                            }

                            override fun onSuccess(items: ArrayList<VideoRoom>) {
                                super.onSuccess(items)
                                this@VideoRoomListPresenterImpl.view.onContentStateInner()
                                this@VideoRoomListPresenterImpl.view.fillItemList(items)

                                observeVideoRooms(
                                        eventId = eventId,
                                        componentId = componentId,
                                        lastTimeStamp = ChatHelper.getNowForChat()
                                )
                            }
                        }
                )
        )
    }

    @Synchronized
    private fun fetchVideoRoomListForUpdate(eventId: Long, componentId: Long) {
        // Clearing first makes repeated calls collapse into one reload. For example, three changes
        // 200 ms apart give a single fetch 750 ms after the last one. The clear also disposes a
        // queued drain still waiting on its timer.
        clearCustomListDisposable()
        addCustomListDisposable(
                Completable.timer(750L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .andThen(fetchVideoRoomListComponentTask(eventId, componentId))
                        .subscribeWith(object : FrameSingleObserver<ArrayList<VideoRoom>>() {
                            override fun onSuccess(videoRooms: ArrayList<VideoRoom>) {
                                super.onSuccess(videoRooms)
                                this@VideoRoomListPresenterImpl.view.fillItemList(videoRooms)
                            }
                        })
        )
    }

    private fun fetchVideoRoomListComponentTask(eventId: Long, componentId: Long): Single<ArrayList<VideoRoom>> {
        // Unwraps the response's room list and delivers it on the main thread, where the callers
        // update the view.
        return this.eventInteractor.getVideoRoomList(eventId, componentId).flatMap { response ->
            Single.just(response.videoRooms)
        }
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun executeVideoRoomList(eventId: Long, componentId: Long) {
        fetchVideoRoomListInitial(eventId, componentId)
    }

    override fun openVideoChat(videoRoom: VideoRoom) {
        // Detaching the listener before opening the chat screen stops realtime changes from
        // triggering fetches while the user is away.
        removeVideoRoomListener()
        VideoChatNestActivity.Builder()
                .eventId(this.view.eventId)
                .videoRoom(videoRoom)
                .videoChatType("videoRoom")
                .start(this.view.baseActivity)
    }

    override fun checkBanned(banTimestamp: Long) {
        // The interactor decides from the timestamp. The dialog appears only when it reports a
        // ban.
        if (this.videoChatInteractor.hasBanIndicator(banTimestamp)) {
            this.view.showInfoDialog(R.string.video_room_removed_title, R.string.video_room_removed_message)
        }
    }

    fun fetchVideoRoomTask(
            eventId: Long,
            componentId: Long,
            videoRoomId: Long
    ): Completable {
        // Does not touch the view: the fetched room becomes an UpdateVideoRoomEvent on the event
        // bus. The completable finishes right after posting.
        return this.eventInteractor.getVideoRoom(eventId, componentId, videoRoomId)
                .observeOn(Schedulers.computation())
                .flatMapCompletable { videoRoomResponse ->
                    Logger.debug(TAG, "video room list received with: videoRoomResponse = $videoRoomResponse")

                    val responseVideoRoom = videoRoomResponse.videoRoom

                    // A null room means it no longer exists. A placeholder carrying only the id
                    // and componentId is sent as removed, and the componentId matters because the
                    // merge deletes only rooms of this component.
                    val updateVideoRoomEvent: UpdateVideoRoomEvent = if (responseVideoRoom == null) {
                        // deleted
                        UpdateVideoRoomEvent(
                                VideoRoom(videoRoomId, componentId).apply {
                                    updateType = "delete"
                                },
                                true)
                    } else {
                        // The type set here is reassigned from isRemoved in
                        // handleUpdateVideoRoomEvent.
                        responseVideoRoom
                                .also { it.updateType = "addUpdate" }
                                .let {
                                    UpdateVideoRoomEvent(it)
                                }
                    }

                    getEventBusManager().post(updateVideoRoomEvent)

                    Completable.complete()
                }
    }

    /**
     * Removes the database listener, clears both list-operation and custom disposables and stops
     * both executors' threads, in addition to the base cleanup. The fragment calls it when it goes.
     */
    override fun clear() {
        super.clear()

        removeVideoRoomListener()
        clearListOperationsDisposable()
        clearCustomListDisposable()
        updateMessageExecutorService.shutdown()
        computeMessageExecutorService.shutdown()
    }

    @Synchronized
    override fun executeOrder() {
        // Each call cancels the previous timer, so reFilter runs once, one second after the last
        // call.
        clearListOperationsDisposable()

        addListOperationsDisposable(
                Completable.timer(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribeWith(object : FrameCompletableObserver() {
                            override fun onComplete() {
                                super.onComplete()

                                this@VideoRoomListPresenterImpl.view.reFilter()
                            }
                        })
        )
    }

    @Synchronized
    @Subscribe
    internal fun handleUpdateVideoRoomEvent(updateVideoRoomEvent: UpdateVideoRoomEvent) {
        Logger.debug(TAG, "handleUpdateVideoRoomEvent() called with: updateVideoRoomEvent = [$updateVideoRoomEvent]")

        // Events without a room are ignored. isRemoved decides the type, overriding whatever the
        // poster set.
        updateVideoRoomEvent.`object`?.let { videoRoom ->
            videoRoom.updateType = if (updateVideoRoomEvent.isRemoved) "delete" else "addUpdate"

            // Pushed with the delay allowed, so bursts wait for the 500 ms timer in pushMessage
            // and drain together.
            pushMessage(videoRoom)
        }
    }

    @Synchronized
    @Subscribe
    internal fun handleBanNotificationEvent(videoRoomBanNotificationEvent: VideoRoomBanNotificationEvent) {
        Logger.debug(TAG, "handleBanNotificationEvent() called with: videoRoomBanNotificationEvent = [$videoRoomBanNotificationEvent]")
        // Only hands the notification to the view to store; nothing is shown to the user here.
        this.view.saveBanNotification()
    }

    @Synchronized
    private fun observeVideoRooms(eventId: Long, componentId: Long, lastTimeStamp: Long) {
        // Drops any previous database listener before a new one is added below.
        removeVideoRoomListener()

        // Buffers close every 300 ms or after 100 rooms, whichever comes first. For example, 250
        // rooms in one burst become batches of 100, 100 and 50. publish shares one subscription
        // between the buffer and its window boundary, and empty buffers from quiet intervals are
        // filtered out.
        addDisposable(
                this.messagePublisher
                        .toObservable()
                        .publish { messageObservable -> messageObservable.buffer(messageObservable.window(300L, TimeUnit.MILLISECONDS, 100L)) }
                        .filter { messageList -> messageList.isNotEmpty() }
                        .concatWith(Completable.timer(200L, TimeUnit.MILLISECONDS, Schedulers.from(computeMessageExecutorService)))
                        .flatMap { messageList ->
                            return@flatMap Observable.just(UpdateHolder().also { updateHolder ->
                                messageList.forEach { videoRoom ->
                                    updateHolder.realTimeQueueList[videoRoom.id] = videoRoom
                                }
                            })
                        }
                        .flatMap { updateHolder ->
                            return@flatMap Observable.just(updateHolder.realTimeQueueList.let { realTimeQueueList ->
                                Logger.debug(TAG, "observeMessages: realTimeQueueList size: ${realTimeQueueList.size}")
                                if (realTimeQueueList.isNotEmpty()) {
                                    // Merging starts from a map of the view's current items keyed
                                    // by id. Changes replace or remove entries in place, and the
                                    // remaining rooms are kept.
                                    val initRealTimeMap = this.view.itemList.let { videoRooms ->
                                        val rtMap = LinkedHashMap<Long, VideoRoom>()
                                        videoRooms.forEach { videoRoom ->
                                            rtMap[videoRoom.id] = videoRoom
                                        }

                                        rtMap
                                    }

                                    // For example, a list of 1, 2 and 3 with a batch of 2
                                    // addUpdate, 3 delete and 4 addUpdate gives 1, the new 2, and
                                    // 4. An addUpdate applies whatever its component, while a
                                    // delete from another component leaves the room in place.
                                    for ((_, realTime) in realTimeQueueList) {
                                        when (realTime.updateType) {
                                            "addUpdate" -> initRealTimeMap[realTime.id] = realTime
                                            "delete" -> if (realTime.componentId == componentId) {
                                                initRealTimeMap.remove(realTime.id)
                                            }
                                        }
                                    }

                                    initRealTimeMap.map { entry ->
                                        entry.value
                                    }.let { videoRooms ->
                                        ArrayList(videoRooms).apply {
                                            // Sorted by VideoRoom's natural ordering, so the map's
                                            // insertion order does not decide the displayed order.
                                            sort()
                                        }
                                    }.run {
                                        return@run ResultHolder(this)
                                    }
                                } else {
                                    ResultHolder()
                                }
                            })
                        }
                        .subscribeOn(Schedulers.from(computeMessageExecutorService))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { resultHolder ->
                                    resultHolder.resultList?.let { videoRooms ->
                                        this.view.fillItemList(videoRooms)
                                    }
                                },
                                { e ->
                                    Log.e(TAG, "observeMessages: messagePublisher: ", e)
                                    // A stream error logs, shows a generic error toast and leaves
                                    // the screen. The stream is not subscribed again.
                                    kickUserOnInitial()
                                }
                        )
        )

        val currentUser = SessionManager.getCurrentUser()
        // A null reference skips the listener setup below, but the stream above stays subscribed.
        val realTimeDatabaseReference = VideoRoomHelper.getVideoRoomReference(this.eventInteractor.databaseReferenceEventDependent, eventId)
        this.videoRoomDatabaseReference = realTimeDatabaseReference

        realTimeDatabaseReference?.let {
            // Seeds local state with the starting timestamp and user id before any listener is
            // attached.
            RealTimeManager.setUserBoardToLocal(realTimeDatabaseReference, lastTimeStamp, currentUser.id)

            // The listener is attached 700 ms later on the main thread.
            addDisposable(
                    Completable.timer(700L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .andThen(RealTimeManager.addItemChangeListenersCompletable(realTimeDatabaseReference,
                                    VideoRoom::class.java, object : OnAsyncGetter<Completable, RealTime> {
                                // First handler: schedules the debounced full reload, then holds
                                // its completion for five seconds.
                                override fun onGet(input: RealTime): Completable {
                                    // subscribed on the main thread so progress can be shown on start
                                    return Completable.fromCallable {
                                        fetchVideoRoomListForUpdate(eventId, componentId)
                                    }.subscribeOn(AndroidSchedulers.mainThread())
                                            .andThen(Completable.timer(5000L, TimeUnit.MILLISECONDS, Schedulers.io()))
                                }
                            }, object : OnAsyncGetter<Completable, RealTime> {
                                override fun onGet(input: RealTime): Completable {
                                    // Second handler: fetches the single changed room only when
                                    // the change belongs to this component. Changes from other
                                    // components complete immediately.
                                    return Single.fromCallable { input.componentId == componentId }
                                            .flatMapCompletable { willBeExecuted ->
                                                Log.d(TAG, "onGet: willBeExecuted: $willBeExecuted")
                                                return@flatMapCompletable if (willBeExecuted) {
                                                    fetchVideoRoomTask(eventId, componentId, input.id)
                                                } else {
                                                    Completable.complete()
                                                }
                                            }
                                }
                            }, currentUser, false
                            ))
                            .subscribeWith(FrameCompletableObserver())
            )
        }

        this.isObservationInitialized = true
    }

    @Synchronized
    private fun removeVideoRoomListener() {
        // Removing through the stored reference and then nulling it makes repeated calls do
        // nothing.
        this.videoRoomDatabaseReference?.let { databaseReference ->
            RealTimeManager.removeChildEventReference(databaseReference, true)
        }

        this.videoRoomDatabaseReference = null
    }

    @Synchronized
    private fun kickUser(@StringRes messageRes: Int) {
        // Shows the message, then triggers a delayed back press that leaves the screen.
        this.view.showToast(messageRes)
        this.activityBackPressDelayed()
    }

    @Synchronized
    private fun kickUserOnInitial() {
        this.kickUser(R.string.error_generic)
    }

    override fun refresh() {
        super.refresh()

        // Reruns the initial load with the view's current ids. After it succeeds, the stream and
        // listener are set up again.
        executeVideoRoomList(this.view.eventId, this.view.componentId)
    }

}
