/*
 * Drives a group chat screen. It resolves the chat and the current user's attendee for an event,
 * loads the newest page of messages, then listens to Firestore for later changes and passes them
 * to the view in batches. Each snapshot change is tagged add, update or delete and queued by
 * pushMessage. executeTask drains that queue on a single-thread executor into messagePublisher,
 * whose pipeline in observeMessages batches the messages, fetches unknown attendees and applies
 * the results on the main thread. Messages this client sends are shown at once through
 * messageStateHolder, and their ids are kept so the matching Firestore add becomes an update.
 * initChat must run first, because sendMessage refuses until observation has started.
 */
package com.zalviren.carbon.view.event.groupchat

import android.util.Log
import androidx.annotation.StringRes
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.Attendee
import com.zalviren.carbon.model.entity.GroupChatMessage
import com.zalviren.carbon.model.entity.MiniAttendee
import com.zalviren.carbon.model.event.UpdateListItemEvent
import com.zalviren.carbon.model.event.UpdateLiveStreamEvent
import com.zalviren.carbon.model.event.UpdateSessionEvent
import com.zalviren.carbon.model.groupchat.GroupChatMessageStateHolder
import com.zalviren.carbon.model.groupchat.GroupChatMessageStateListener
import com.zalviren.carbon.provider.helper.FirestoreHelper
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.google.common.eventbus.Subscribe
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.ListenerRegistration
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.utils.DateHelper
import com.drarerex.frame.provider.utils.ListUtils
import com.drarerex.frame.provider.widget.FrameCompletableObserver
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.Sort
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class GroupChatPresenterImpl(
    private val firestoreInteractor: FirestoreInteractor,
    private val telemetry: CarbonTelemetryListener
) : BaseToolbarFragmentPresenterImpl<GroupChatView>(), GroupChatPresenter {

    private var componentId: Long? = null

    /**
     * Ids of what the chat is attached to, set in initChat. The event-bus handlers compare updates
     * against sessionId, liveStreamId and itemId, and sendMessage sends telemetry for each id
     * above zero.
     */
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null
    private var itemId: Long? = null
    private var videoRoomId: Long? = null
    private var videoRoomName: String? = null

    /**
     * Set in initChat to the current user's attendee for the event. It stays null when no attendee
     * matches, and then sendMessage returns false.
     */
    private var attendeeId: Long? = null
    /**
     * Set when getGroupChatId succeeds. loadMore passes it to its page queries.
     */
    private var chatId: String? = null

    /**
     * Turned on at the end of observeMessages. Until then sendMessage returns false without
     * sending.
     */
    private var isObservationInitialized: Boolean = false
    /**
     * True only when the last page fetched held exactly PAGE_COUNT messages, which tells loadMore
     * that older history may exist.
     */
    private var isPaginationEnabled: Boolean = false

    /**
     * Carries drained, tagged messages from executeTask into the batching pipeline built in
     * observeMessages. A PublishProcessor does not replay, so anything emitted before that
     * pipeline subscribes is lost.
     */
    private var messagePublisher: PublishProcessor<GroupChatMessage>

    /**
     * True while a drain of messageQueue is running or has started immediately. While it is true,
     * pushMessage only enqueues.
     */
    private val isTaskStarted: AtomicBoolean = AtomicBoolean()

    /**
     * Holds the pending drain so that a new push can cancel a delayed drain that has not fired
     * yet. attachView also registers it with the view's disposables.
     */
    private val customListUpdateDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * NUMBER_OF_THREAD is 1, so drains scheduled here run one after another, never in parallel.
     */
    private val updateMessageExecutorService: ExecutorService =
        Executors.newFixedThreadPool(NUMBER_OF_THREAD)

    /**
     * push inserts at the head and pollLast reads from the tail, so messages leave in the order
     * they arrived. Every access happens under the presenter's lock.
     */
    private val messageQueue: LinkedList<GroupChatMessage> = LinkedList()

    private val computeMessageExecutorService: ExecutorService =
        Executors.newFixedThreadPool(NUMBER_OF_THREAD)

    /**
     * Set when a server add is matched to a message this client already shows. Only the next batch
     * that contains added messages reads and clears it, passing it on as needOrderUpdate.
     */
    private val isOrderNeeded: AtomicBoolean = AtomicBoolean()

    /**
     * Ids of messages shown locally before Firestore reports them. The set is synchronized because
     * the create callbacks and the drain thread both change it.
     */
    private val sentMessageIds: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    /**
     * Callbacks for the create call in sendMessage. On creation the message is added to the list
     * right away and its id is remembered. On error the local copy is removed and its text goes
     * back into the input.
     */
    private val messageStateHolder =
        GroupChatMessageStateHolder(object : GroupChatMessageStateListener {
            @Synchronized
            override fun onMessageCreated(groupChatMessage: GroupChatMessage?) {
                groupChatMessage?.let {
                    sentMessageIds.add(it.id)
                    view.addItems(arrayListOf(it), auto = true, initialLoading = false)
                }
            }

            @Synchronized
            override fun onMessageError(groupChatMessage: GroupChatMessage?) {
                groupChatMessage?.let {
                    val messageId = it.id
                    sentMessageIds.remove(messageId)
                    view.deleteItemsWithId(arrayListOf(messageId))
                    view.fillBackMessageInput(it.body)
                }
            }
        })

    private var listenerRegistration: ListenerRegistration? = null

    init {
        messagePublisher = PublishProcessor.create()
    }

    private fun addCustomListDisposable(disposable: Disposable) {
        customListUpdateDisposable.add(disposable)
    }

    private fun clearCustomListDisposable() {
        customListUpdateDisposable.clear()
    }

    /**
     * Takes the oldest queued message. An empty queue clears isTaskStarted under the same lock
     * pushMessage holds, so the empty check and the reset happen together relative to a push.
     */
    @Synchronized
    private fun pollMessage(): GroupChatMessage? {
        val message = messageQueue.pollLast()
        if (message == null) {
            isTaskStarted.set(false)
        }
        return message
    }

    /**
     * Builds one drain run. When delayed, it first waits CUSTOM_LIST_UPDATE_DELAY_MS on the drain
     * executor. When not delayed, it marks the drain as started before returning, so later pushes
     * only enqueue. The run keeps polling until the queue is empty and publishes each message.
     */
    @Synchronized
    private fun executeTask(isDelayed: Boolean = true): Disposable {
        Logger.debug(TAG, "executeTask() called with: isDelayed = $isDelayed")

        if (!isDelayed) {
            isTaskStarted.set(true)
        }

        return (if (isDelayed) Completable.timer(
            CUSTOM_LIST_UPDATE_DELAY_MS,
            TimeUnit.MILLISECONDS,
            Schedulers.from(updateMessageExecutorService)
        ) else Completable.complete())
            .subscribeOn(Schedulers.from(updateMessageExecutorService))
            .observeOn(Schedulers.from(updateMessageExecutorService))
            .andThen(
                Completable.fromCallable {
                    // Marks the drain as running so pushMessage only appends to the queue from
                    // here on. It is reset when the queue is found empty, or in onError.
                    isTaskStarted.set(true)

                    // Messages pushed while this loop runs are picked up by the same loop, because
                    // pollMessage rechecks the shared queue each time.
                    var message = pollMessage()
                    while (message != null) {
                        val id = message.id
                        // A message this client sent is already listed, so its "add" becomes an update
                        if ("add" == message.updateType
                            && sentMessageIds.contains(id)
                        ) {
                            sentMessageIds.remove(id)
                            isOrderNeeded.set(true)

                            message.updateType = "update"
                        }

                        // Emitted on the drain thread. The pipeline downstream batches the
                        // messages and moves the results to the main thread.
                        messagePublisher.onNext(message)

                        message = pollMessage()
                    }
                }
            )
            .subscribeWith(object : FrameCompletableObserver() {
                override fun onComplete() {
                    super.onComplete()
                    isTaskStarted.set(false)
                }

                // If the drain throws, the flag is cleared so the next push schedules a new drain.
                // Messages left in the queue wait for that push.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    isTaskStarted.set(false)
                }
            })
    }

    /**
     * Fetches one page of up to messageCount messages, older than beforeTimestamp when one is
     * given. The page is emitted only after the fetch of missing attendees completes, and a
     * failure there fails the whole Single.
     */
    @Synchronized
    private fun fetchMessageListTask(
        eventId: Long,
        componentId: Long,
        chatId: String?,
        messageCount: Int,
        beforeTimestamp: Long? = null
    ): Single<List<GroupChatMessage>> {
        return firestoreInteractor.getGroupChatMessages(
            eventId,
            componentId,
            chatId,
            messageCount,
            beforeTimestamp
        ).flatMap {
            fetchUnknownAttendeeListFromMessageList(eventId, it)
                .andThen(Single.just(it))
        }
    }

    /**
     * Collects the distinct senders of the messages that exist in neither the Attendee nor the
     * MiniAttendee table, then fetches only those from Firestore. Example: senders 5, 5 and 7
     * where 5 is stored give the checked set {5, 7}, the unknown set {7}, and one fetch for 7. An
     * empty input completes at once.
     */
    @Synchronized
    private fun fetchUnknownAttendeeListFromMessageList(
        eventId: Long,
        groupChatMessageList: List<GroupChatMessage>
    ): Completable {
        if (ListUtils.isEmpty(groupChatMessageList)) {
            return Completable.complete()
        }

        // One-element holder so the first and last callbacks can share the start time and log the
        // elapsed milliseconds.
        val startTimestamp = LongArray(1)

        return Completable.fromCallable {
            startTimestamp[0] = DateHelper.currentTimeMillis()
            Logger.debug(
                TAG,
                "fetchUnknownAttendeeListFromMessageList: startTimestamp: ${startTimestamp[0]}"
            )
        }
            .andThen(RealmInteractorImpl.getRealmInstance())
            .flatMap { realm ->
                val attendeeIds = HashSet<Long>()
                val unknownAttendeeIds = HashSet<Long>()

                groupChatMessageList.forEach {
                    val attendeeId = it.attendeeId
                    // Each sender is looked up in Realm once, however many messages it has.
                    if (!attendeeIds.contains(attendeeId)) {
                        attendeeIds.add(attendeeId)

                        if (realm.where(Attendee::class.java)
                                .equalTo("id", attendeeId)
                                .count() > 0
                            || realm.where(MiniAttendee::class.java)
                                .equalTo("attendeeId", attendeeId)
                                .count() > 0
                        ) return@forEach

                        unknownAttendeeIds.add(attendeeId)
                    }
                }

                Single.just(unknownAttendeeIds)
            }
            .flatMapCompletable {
                // Nothing is fetched when every sender is already stored. The returned list is
                // discarded here, so only the fetch itself matters.
                if (ListUtils.isEmpty(it)) Completable.complete()
                else firestoreInteractor.fetchMiniAttendeeList(eventId, it).ignoreElement()
            }
            .andThen(Completable.fromCallable {
                Logger.debug(
                    TAG,
                    "fetchUnknownAttendeeListFromMessageList: diff: ${DateHelper.currentTimeMillis() - startTimestamp[0]}"
                )
            })
    }

    /**
     * Loads the newest PAGE_COUNT messages and shows them, or shows the empty state. It then
     * starts the live listener from the createdAt of the last message in the page. A failure makes
     * the user leave the screen.
     */
    @Synchronized
    private fun getInitialMessages(eventId: Long, componentId: Long, chatId: String) {
        addDisposable(
            fetchMessageListTask(eventId, componentId, chatId, PAGE_COUNT)
                .subscribeWith(object : WorkerDisposableSingleObserver<List<GroupChatMessage>>(view, false) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        kickUserOnInitial()
                    }

                    override fun onSuccess(result: List<GroupChatMessage>) {
                        super.onSuccess(result)
                        Logger.debug(
                            TAG,
                            "getInitialMessages: onSuccess() called with: result = $result"
                        )

                        // Stays 0 for an empty page, so the listener then receives every message
                        // whose updated_at is above 0.
                        var latestTimestamp: Long = 0

                        if (result.isEmpty()) {
                            view.onNoDataState()
                        } else {
                            latestTimestamp = result[result.size - 1].createdAt

                            view.addItems(ArrayList(result), true, true)
                            view.onContentState()
                        }

                        // Example: 50 results keep loadMore active, while 37 results mean there is
                        // no older page and stop it.
                        isPaginationEnabled = result.size == PAGE_COUNT

                        startMessageObservation(eventId, componentId, chatId, latestTimestamp)
                    }
                })
        )
    }

    /**
     * Shows the message and then triggers a delayed back press, which leaves the chat screen.
     */
    @Synchronized
    private fun kickUser(@StringRes stringRes: Int) {
        view.showToast(stringRes)
        activityBackPressDelayed()
    }

    @Synchronized
    private fun kickUserFromChatWhenUpdateError() {
        kickUser(R.string.error_generic)
    }

    @Synchronized
    private fun kickUserOnInitial() {
        kickUser(R.string.error_generic)
    }

    @Synchronized
    private fun kickUserWhenChatDisabled() {
        kickUser(R.string.chat_has_been_disabled)
    }

    /**
     * Sets up, once per listener registration, both the batching pipeline on messagePublisher and
     * the Firestore snapshot listener that feeds pushMessage. It always marks observation as
     * started, which unlocks sendMessage.
     */
    @Synchronized
    private fun observeMessages(
        eventId: Long,
        componentId: Long,
        chatId: String,
        lastCreatedAt: Long
    ) {
        Logger.debug(
            TAG, "observeMessages() called with: eventId = $eventId, componentId = $componentId," +
                    " chatId = $chatId, lastMessageCreationTimestamp = $lastCreatedAt"
        )

        // A null listenerRegistration means no live listener exists. removeListener sets it back
        // to null, so a later call would build a fresh pipeline and listener.
        if (listenerRegistration == null) {
            addDisposable(
                messagePublisher.toObservable()
                    .publish { it.buffer(it.window(700L, TimeUnit.MILLISECONDS, 100L)) }
                    .filter { it.isNotEmpty() }
                    .flatMap {
                        // The whole batch goes through prepareGroupChatMessages before it is split
                        // by type.
                        firestoreInteractor.prepareGroupChatMessages(componentId, it).toObservable()
                    }
                    .concatWith(Completable.timer(
                        CUSTOM_LIST_UPDATE_DELAY_MS,
                        TimeUnit.MILLISECONDS,
                        Schedulers.from(computeMessageExecutorService)
                    ))
                    .flatMap {
                        val updateHolder = UpdateHolder()

                        // Messages with any other updateType are dropped here. Deletes keep only
                        // their id.
                        it.forEach { message ->
                            when (message.updateType) {
                                "add" -> updateHolder.addList.add(message)
                                "update" -> updateHolder.updateList.add(message)
                                "delete" -> updateHolder.deleteList.add(message.id)
                            }
                        }

                        Observable.just(updateHolder)
                    }
                    .flatMap { updateHolder ->
                        val allNewMessages = ArrayList<GroupChatMessage>()
                        allNewMessages.addAll(updateHolder.addList)
                        allNewMessages.addAll(updateHolder.updateList)

                        // Only added and updated messages need their senders looked up. Deletions
                        // carry ids alone.
                        fetchUnknownAttendeeListFromMessageList(
                            eventId,
                            allNewMessages
                        ).andThen(Observable.just(updateHolder))
                    }
                    .subscribeOn(Schedulers.from(computeMessageExecutorService))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.debug(TAG, "observeMessages: addList size: ${it.addList.size}")
                        Logger.debug(TAG, "observeMessages: updateList size: ${it.updateList.size}")
                        Logger.debug(TAG, "observeMessages: deleteList size: ${it.deleteList.size}")

                        // The flag is read and reset atomically, so an order update is requested
                        // once per matched local message, on the next batch that has added
                        // messages.
                        if (ListUtils.isNotEmpty(it.addList)) {
                            view.addItems(
                                ArrayList(it.addList), auto = true, initialLoading = false,
                                needOrderUpdate = isOrderNeeded.getAndSet(false)
                            )
                        }

                        if (ListUtils.isNotEmpty(it.updateList)) {
                            view.updateItems(ArrayList(it.updateList))
                        }

                        if (ListUtils.isNotEmpty(it.deleteList)) {
                            // Visibility is read before deleting, so the list scrolls back to the
                            // bottom only if the last item was fully visible beforehand.
                            val scrollToBottom = view.isLastItemCompletelyVisible()

                            view.deleteItemsWithId(ArrayList(it.deleteList))

                            if (scrollToBottom) {
                                view.scrollToBottom()
                            }
                        }
                    }, {
                        // Any failure in the pipeline ends the subscription, so the user is sent
                        // away from the chat.
                        Log.e(TAG, "observeMessages: messagePublisher: ", it)
                        kickUserFromChatWhenUpdateError()
                    })
            )

            // Listens to this chat's messages ordered by updated_at, starting after the last
            // initial message. New messages and later edits or deletions of shown ones therefore
            // arrive here.
            listenerRegistration =
                firestoreInteractor.getGroupChatMessagesCollectionRef(eventId)
                    .whereEqualTo("chat_id", chatId)
                    .orderBy("updated_at")
                    .whereGreaterThan("updated_at", lastCreatedAt)
                    .addSnapshotListener { value, e ->
                        if (e != null) {
                            // Listener errors are only logged. The pipeline and the screen stay as
                            // they are.
                            Logger.error(TAG, "onEvent: ", e)
                        } else {
                            FirestoreHelper.initDocumentChangeList(
                                value,
                                object : FirestoreHelper.DocumentChangeListener {
                                    override fun onDocumentChange(documentChange: DocumentChange) {
                                        // Documents that cannot be mapped to a message are
                                        // skipped.
                                        val groupChatMessage =
                                            FirestoreHelper.toObject(
                                                GroupChatMessage::class.java,
                                                documentChange.document
                                            ) ?: return

                                        // A deletedAt of -1 is treated as not deleted. Any other
                                        // value makes the change a delete, so a soft-deleted
                                        // document that arrives as ADDED or MODIFIED removes the
                                        // message from the view.
                                        when (documentChange.type) {
                                            DocumentChange.Type.ADDED ->
                                                if (groupChatMessage.deletedAt == -1L) {
                                                    Logger.debug(TAG, "onDocumentChange: sendMessage")
                                                    groupChatMessage.updateType = "add"
                                                } else {
                                                    groupChatMessage.updateType = "delete"
                                                }
                                            DocumentChange.Type.MODIFIED ->
                                                if (groupChatMessage.deletedAt == -1L) {
                                                    groupChatMessage.updateType = "update"
                                                } else {
                                                    groupChatMessage.updateType = "delete"
                                                }
                                            DocumentChange.Type.REMOVED ->
                                                groupChatMessage.updateType = "delete"
                                            else -> {
                                            }
                                        }

                                        pushMessage(groupChatMessage)
                                    }
                                })
                        }
                    }
        }

        isObservationInitialized = true
    }

    /**
     * Queues a message and, if no drain is active, cancels any pending delayed drain and schedules
     * a new one. Example: three pushes within 500 ms each restart the timer, so a single drain
     * runs 500 ms after the third and emits all three in order. From 50 queued messages on, the
     * drain starts immediately.
     */
    @Synchronized
    fun pushMessage(groupChatMessage: GroupChatMessage) {
        if (!isTaskStarted.get()) {
            // Cancelling the pending timer here debounces the drains. Once a drain is active, it
            // is left alone.
            clearCustomListDisposable()
        }

        messageQueue.push(groupChatMessage)

        if (!isTaskStarted.get()) {
            addCustomListDisposable(executeTask(messageQueue.size < 50))
        }
    }

    /**
     * Stops the Firestore snapshot listener and allows observeMessages to register a new one.
     */
    private fun removeListener() {
        Logger.debug(TAG, "removeListener() called")

        if (listenerRegistration != null) {
            listenerRegistration!!.remove()
        }

        listenerRegistration = null
    }

    /**
     * Waits CHAT_OBSERVER_DELAY_MS on the main thread before building the listener. The wait is
     * tracked as a disposable, so disposing it first prevents observation from starting.
     */
    @Synchronized
    private fun startMessageObservation(
        eventId: Long,
        componentId: Long,
        chatId: String,
        lastMessageCreationTimestamp: Long
    ) {
        Logger.debug(
            TAG,
            "startMessageObservation() called with: eventId = $eventId, componentId = $componentId," +
                    " chatId = $chatId, lastMessageCreationTimestamp = $lastMessageCreationTimestamp"
        )

        addDisposable(
            Completable.timer(CHAT_OBSERVER_DELAY_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .andThen(
                    Completable.create {
                        observeMessages(eventId, componentId, chatId, lastMessageCreationTimestamp)
                        it.onComplete()
                    }
                )
                .subscribeWith(FrameCompletableObserver())
        )
    }

    /**
     * The snapshot listener is removed before the base class detaches the view, so no further
     * Firestore changes get queued.
     */
    override fun detachView(retainInstance: Boolean) {
        removeListener()

        super.detachView(retainInstance)
    }

    /**
     * Shuts down both executors. After this, drains and pipeline work can no longer be scheduled
     * on them.
     */
    override fun clear() {
        updateMessageExecutorService.shutdown()
        computeMessageExecutorService.shutdown()
    }

    /**
     * Leaves the chat when the item it belongs to is removed or has its chat turned off. Updates
     * for other items, or an itemId of zero or less, are ignored.
     */
    @Subscribe
    @Synchronized
    internal fun handleUpdateItemEvent(updateListItemEvent: UpdateListItemEvent) {
        Logger.debug(
            TAG, "handleUpdateItemEvent() called " +
                    "with: updateListItemEvent = $updateListItemEvent"
        )

        if (itemId != null && itemId!! > 0) {
            val updatedItem = updateListItemEvent.getObject()

            updatedItem?.let {
                if (it.id == itemId!!
                    && (updateListItemEvent.isRemoved || !it.isChatActive)
                ) {
                    kickUserWhenChatDisabled()
                }
            }
        }
    }

    /**
     * Applies the same rule to the linked live stream.
     */
    @Subscribe
    @Synchronized
    internal fun handleUpdateLiveStreamEvent(updateLiveStreamEvent: UpdateLiveStreamEvent) {
        Logger.debug(
            TAG, "handleUpdateLiveStreamEvent() called " +
                    "with: updateLiveStreamEvent = $updateLiveStreamEvent"
        )

        if (liveStreamId != null && liveStreamId!! > 0) {
            val updatedLiveStream = updateLiveStreamEvent.getObject()

            updatedLiveStream?.let {
                if (it.id == liveStreamId!!
                    && (updateLiveStreamEvent.isRemoved || !it.isChatActive
                            )
                ) {
                    kickUserWhenChatDisabled()
                }
            }
        }
    }

    /**
     * Applies the same rule to the linked session.
     */
    @Subscribe
    @Synchronized
    internal fun handleUpdateSessionEvent(updateSessionEvent: UpdateSessionEvent) {
        Logger.debug(
            TAG,
            "handleUpdateSessionEvent() called with: updateSessionEvent = $updateSessionEvent"
        )

        if (sessionId != null && sessionId!! > 0) {
            val updatedSession = updateSessionEvent.getObject()

            updatedSession?.let {
                if (it.id == sessionId!!
                    && (updateSessionEvent.isRemoved || !it.isChatActive)
                ) {
                    kickUserWhenChatDisabled()
                }
            }
        }
    }

    /**
     * Stores the context ids, resolves the chat id, and picks the user's attendee for this event.
     * Success loads the initial messages, and failure makes the user leave the chat.
     */
    @Synchronized
    override fun initChat(
        eventId: Long,
        componentId: Long,
        sessionId: Long?,
        liveStreamId: Long?,
        itemId: Long?,
        videoRoomId: Long?,
        videoRoomName: String?
    ) {
        this.componentId = componentId
        this.sessionId = sessionId
        this.liveStreamId = liveStreamId
        this.itemId = itemId
        this.videoRoomId = videoRoomId
        this.videoRoomName = videoRoomName

        addDisposable(
            firestoreInteractor.getGroupChatId(
                eventId,
                sessionId,
                liveStreamId,
                itemId,
                videoRoomId
            ).flatMap {
                // A separate Realm instance is opened for this lookup and closed by use when the
                // block ends.
                val realm = Realm.getDefaultInstance()

                realm.use {
                    val attendeeList =
                        RealmInteractorImpl.copyArrayListProperties(
                            realm,
                            realm.where(Attendee::class.java)
                                .equalTo(
                                    "user.id",
                                    SessionManager.getCurrentUser().id
                                )
                                .sort(
                                    "componentId",
                                    Sort.DESCENDING
                                )
                                .findAll()
                        )

                    // The attendees are sorted by componentId in descending order, so among the
                    // current user's attendees in this event, the one with the highest componentId
                    // wins. If none matches, the previous attendeeId stays.
                    for (attendee in attendeeList) {
                        val component = attendee.getComponent(realm)

                        if (component != null && eventId == component.eventId) {
                            attendeeId = attendee.id
                            break
                        }
                    }
                }

                Single.just(it)
            }
                .subscribeWith(object : WorkerDisposableSingleObserver<String>(view, true) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        kickUserOnInitial()
                    }

                    // The chat id is stored before loading, so loadMore and sendMessage can use
                    // it.
                    override fun onSuccess(chatId: String) {
                        super.onSuccess(chatId)

                        this@GroupChatPresenterImpl.chatId = chatId
                        getInitialMessages(eventId, componentId, chatId)
                    }
                })
        )
    }

    /**
     * Fetches the page older than lastCreatedAt and adds it without auto-scrolling. It does
     * nothing once a short page has turned pagination off, and a failure only shows a snackbar.
     */
    @Synchronized
    override fun loadMore(eventId: Long, componentId: Long, lastCreatedAt: Long) {
        if (isPaginationEnabled) {
            addDisposable(
                fetchMessageListTask(eventId, componentId, chatId, PAGE_COUNT, lastCreatedAt)
                    .subscribeWith(object :
                        WorkerDisposableSingleObserver<List<GroupChatMessage>>(view, true, false) {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            view.showSnackbarError(R.string.unable_to_load_previous_messages)
                        }

                        override fun onSuccess(result: List<GroupChatMessage>) {
                            super.onSuccess(result)
                            view.addItems(ArrayList(result), auto = false, initialLoading = false)

                            isPaginationEnabled = result.size == PAGE_COUNT
                        }
                    })
            )
        }
    }

    /**
     * Returns true once the create request has started, not when it finishes. Returns false before
     * observation starts, or when attendeeId or chatId is still null.
     */
    @Synchronized
    override fun sendMessage(message: String, eventId: Long, componentId: Long): Boolean {
        if (!isObservationInitialized) {
            return false
        }

        // The fields are copied into locals so that the null checks hold for the whole call.
        val attendeeId = this.attendeeId
        val chatId = this.chatId

        if (attendeeId != null && chatId != null) {
            addDisposable(
                firestoreInteractor.createGroupChatMessage(
                    chatId, message, attendeeId, componentId, eventId, messageStateHolder
                )
                    .subscribeWith(object :
                        WorkerDisposableSingleObserver<GroupChatMessage>(
                            view,
                            true,
                            true,
                            false
                        ) {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            Log.e(TAG, "sendMessage: onError: ", e)

                            view.showSnackbarError(R.string.error_generic)
                        }

                        override fun onSuccess(groupChatMessage: GroupChatMessage) {
                            super.onSuccess(groupChatMessage)
                            Logger.debug(TAG, "onSuccess: sendMessage")

                            // Telemetry is sent for every linked context whose id is above zero.
                            // More than one call can fire for a single message.
                            sessionId?.let {
                                if (it > 0) {
                                    telemetry.trackSessionChatMessage(it)
                                }
                            }

                            liveStreamId?.let {
                                if (it > 0) {
                                    telemetry.trackLiveStreamChatMessage(it)
                                }
                            }

                            itemId?.let {
                                if (it > 0) {
                                    telemetry.trackItemChatMessage(it)
                                }
                            }

                            // A video room is reported only when its name is also known.
                            videoRoomId?.let {
                                val roomName = videoRoomName
                                if (roomName != null && it > 0) {
                                    telemetry.trackVideoRoomChatMessage(
                                        componentId,
                                        it,
                                        roomName
                                    )
                                }
                            }
                        }
                    })
            )

            return true
        }

        return false
    }

    /**
     * Registering the drain container here lets the view's disposal cancel pending and running
     * drains.
     */
    override fun attachView(view: GroupChatView, compositeDisposable: CompositeDisposable) {
        super.attachView(view, compositeDisposable)

        addDisposable(customListUpdateDisposable)
    }

    /**
     * Groups one batch by change type, so the view receives at most one add, one update and one
     * delete call per batch.
     */
    private class UpdateHolder {
        var addList: ArrayList<GroupChatMessage> = ArrayList()
        var updateList: ArrayList<GroupChatMessage> = ArrayList()
        var deleteList: ArrayList<String> = ArrayList()
    }

    /**
     * PAGE_COUNT decides both the page size and the full-page test for pagination.
     * NUMBER_OF_THREAD keeps each executor serial.
     */
    companion object {
        private const val NUMBER_OF_THREAD = 1
        private const val PAGE_COUNT = 50
        private const val CUSTOM_LIST_UPDATE_DELAY_MS = 500L
        private const val CHAT_OBSERVER_DELAY_MS = 700L
    }

}
