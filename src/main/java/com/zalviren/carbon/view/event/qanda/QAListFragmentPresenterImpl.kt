/*
 * Presents a paginated, live-updating list of questions for one Q&A component. initQaList loads
 * the first page, the waiting questions and the Q&A item together and merges them through
 * handlePagination. It then fills the view and calls observeQA, which attaches realtime database
 * listeners and posts their fetched results as events on the event bus. The @Subscribe handlers
 * either send the user back out or queue the question; pushMessage and executeTask drain that
 * queue on a single-thread executor into messagePublisher, whose batches are merged by id into the
 * view's list on the main thread. loadMore follows the next-page url kept in dynamicUrl, and clear
 * detaches the listeners and shuts down both executors.
 */
package com.zalviren.carbon.view.event.qanda

import android.util.Log

import androidx.annotation.StringRes

import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.Question
import com.zalviren.carbon.model.entity.QuestionAndAnswer
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.model.entity.jsonapi.LinkJsonApi
import com.zalviren.carbon.model.entity.realtime.RealTime
import com.zalviren.carbon.model.event.UpdateComponentEvent
import com.zalviren.carbon.model.event.UpdateLiveStreamEvent
import com.zalviren.carbon.model.event.UpdateQaItemEvent
import com.zalviren.carbon.model.event.UpdateQuestionEvent
import com.zalviren.carbon.model.event.UpdateSessionEvent
import com.zalviren.carbon.provider.helper.ChatHelper
import com.zalviren.carbon.provider.helper.QAHelper
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.google.common.eventbus.Subscribe
import com.google.firebase.database.DatabaseReference
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.utils.ListUtils
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.FrameCompletableObserver
import com.drarerex.frame.provider.widget.OnAsyncGetter
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.base.BasePresenterImpl
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every network call goes through the given interactor. The ids it needs are set only by
 * initQaList, so askQuestion, loadMore, refresh and the event handlers return early or do nothing
 * until initQaList has run.
 */
class QAListFragmentPresenterImpl(val eventInteractor: EventInteractor) :
    BaseListFragmentPresenterImpl<Question, QAListFragmentView>(), QAListFragmentPresenter {

    companion object {
        /**
         * Delay in milliseconds after setUserBoardToLocal before the item change listeners are
         * attached in observeQaItem and observeQaList.
         */
        private const val DELAY_LISTENER_INITIAL = 700L
        /**
         * Length in milliseconds of the timer that observeQA appends with concatWith after the
         * batch stream, so it runs only once that stream completes.
         */
        private const val UPDATE_LIST_DEBOUNCE = 200L
    }

    /**
     * Set by initQaList; handleUpdateComponentEvent compares incoming components against it.
     */
    private var componentId: Long? = null

    /**
     * Next-page url taken from the last page's links; null once no further page exists or after
     * clear.
     */
    private var dynamicUrl: String? = null
    private var eventId: Long? = null
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null
    /**
     * Set by observeQA; handleUpdateQaItemEvent acts only on events for this id.
     */
    private var qaId: Long? = null

    /**
     * Kept so removeQAListener can detach exactly the references that listeners were added to;
     * reset to null after detaching.
     */
    private var databaseReferenceQAList: DatabaseReference? = null
    private var databaseReferenceQAItem: DatabaseReference? = null

    /**
     * True while a drain of messageQueue is running or about to run immediately; while a delayed
     * drain is still waiting it stays false, so pushMessage can cancel and restart that drain.
     */
    private val isTaskStarted = AtomicBoolean()
    private var messagePublisher = PublishProcessor.create<Question>()

    /**
     * Holds the current drain task from executeTask, so pushMessage can cancel a pending delayed
     * drain before it starts a new one.
     */
    private val customListUpdateDisposable = CompositeDisposable()
    /**
     * A single thread, so the delay, the subscription and the draining in executeTask all run one
     * after another in order.
     */
    private val updateMessageExecutorService = Executors.newFixedThreadPool(1)
    /**
     * pushMessage adds at the head and pollMessage takes from the tail, so messages leave in the
     * order they arrived.
     */
    private val messageQueue = LinkedList<Question>()

    /**
     * A single thread on which observeQA subscribes to the batch stream.
     */
    private val computeMessageExecutorService = Executors.newFixedThreadPool(1)

    /**
     * Set to true at the end of observeQA and never reset; askQuestion refuses to send a question
     * until it is true.
     */
    private var isObservationInitialized = false

    /**
     * Questions from getWaitingQaList that are held back until a loaded page reaches their
     * updatedAt, or until the last page has loaded.
     */
    private val waitingQuestionList = arrayListOf<Question>()

    private fun addCustomListDisposable(disposable: Disposable) =
        customListUpdateDisposable.add(disposable)

    private fun clearCustomListDisposable() = customListUpdateDisposable.clear()

    /**
     * Shares the presenter lock with pushMessage. A message pushed right after this method returns
     * null therefore sees the flag already false and starts a new drain, and is never left queued
     * with no drain running.
     */
    @Synchronized
    private fun pollMessage(): Question? {
        val message = messageQueue.pollLast()
        if (message == null) {
            isTaskStarted.set(false)
        }
        return message
    }

    // Drains the queued messages (oldest first) into the publisher, optionally after a short delay
    @Synchronized
    private fun executeTask(isDelayed: Boolean): Disposable {
        // With isDelayed false the flag is set before returning, so pushes made during the drain
        // only enqueue. With a delay the flag stays false for the 500 ms, and each new push in
        // pushMessage clears this timer and starts another. For example, three pushes 100 ms apart
        // are drained together 500 ms after the last one.
        Logger.debug(TAG, "executeTask() called with: isDelayed = $isDelayed")
        if (!isDelayed) {
            isTaskStarted.set(true)
        }
        val impl = this
        return (if (isDelayed)
            Completable.timer(
                500L,
                TimeUnit.MILLISECONDS,
                Schedulers.from(updateMessageExecutorService)
            ) else
            Completable.complete())
            .subscribeOn(Schedulers.from(updateMessageExecutorService))
            .observeOn(Schedulers.from(updateMessageExecutorService))
            .andThen(Completable.fromCallable {
                // Marks the drain as running once the timer has fired, so later pushes join this
                // drain instead of restarting the delay.
                isTaskStarted.set(true)
                var realtimeMessage = pollMessage()
                while (realtimeMessage != null) {
                    messagePublisher.onNext(realtimeMessage)
                    realtimeMessage = pollMessage()
                }
            })
            .subscribeWith(object : FrameCompletableObserver() {
                // Resets the flag when the drain ends, whether it completes or fails, so the next
                // push starts a fresh drain.
                override fun onComplete() {
                    super.onComplete()
                    impl.isTaskStarted.set(false)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    impl.isTaskStarted.set(false)
                }
            })
    }

    @Synchronized
    private fun getDynamicUrl(): String? = dynamicUrl

    // Merges waiting questions into the page and updates the next page url
    @Synchronized
    private fun handlePagination(inputLiveQuestionList: ArrayList<Question>, linkJsonApi: LinkJsonApi?) {
        // Changes inputLiveQuestionList in place. It is called both from initQaList, inside an
        // explicit synchronized block, and from loadMore on a computation thread, so the lock
        // protects waitingQuestionList and dynamicUrl.
        Logger.debug(
            TAG,
            "handlePagination() called with: inputLiveQuestionList.size = ${inputLiveQuestionList.size}, linkJsonApi = $linkJsonApi"
        )

        try {
            // Only a non-empty page sets a cut-off; for an empty page the waiting questions stay
            // held unless this was the last page.
            if (ListUtils.isNotEmpty(inputLiveQuestionList)) {
                val lastItem = inputLiveQuestionList[inputLiveQuestionList.size - 1]
                val lastItemUpdatedAt = lastItem.updatedAt

                if (ListUtils.isNotEmpty(waitingQuestionList)) {
                    // Loops over a copy because matching entries are removed from
                    // waitingQuestionList while looping.
                    val waitingQuestionListCopy = ArrayList(waitingQuestionList)
                    for (waitingQuestion in waitingQuestionListCopy) {
                        // A waiting question joins this page when its updatedAt is at least the
                        // page's last element's. For example, with a last element at 100, waiting
                        // questions at 120 and 80 are split: 120 is added now and 80 waits for a
                        // later page.
                        if (waitingQuestion.updatedAt >= lastItemUpdatedAt) {
                            waitingQuestionList.remove(waitingQuestion)
                            inputLiveQuestionList.add(waitingQuestion)
                        }
                    }
                    inputLiveQuestionList.sort()
                }
            }
        } catch (e: Exception) {
            // Any failure during the merge is only logged, and the url handling below still runs.
            Log.e(TAG, "handlePagination: ", e)
        }

        // Without link data the url becomes null, which the check below treats as the final page.
        if (linkJsonApi != null) {
            dynamicUrl = linkJsonApi.next
        } else {
            dynamicUrl = null
        }

        // There is no further page, so no cut-off applies: every question still waiting is added
        // to this page and pagination is marked finished.
        if (!TextUtilsFrame.isNotEmpty(getDynamicUrl())) {
            setMoreDataFinished(true)
            dynamicUrl = null
            if (ListUtils.isNotEmpty(waitingQuestionList)) {
                inputLiveQuestionList.addAll(waitingQuestionList)
                waitingQuestionList.clear()
                inputLiveQuestionList.sort()
            }
        }
    }

    @Synchronized
    private fun kickUser(@StringRes messageRes: Int) {
        view.showToast(messageRes)
        activityBackPressDelayed()
    }

    @Synchronized
    private fun kickUserOnInitial() {
        kickUser(R.string.error_generic)
    }

    @Synchronized
    private fun kickUserWhenQaDisabled() {
        kickUser(R.string.q_a_has_been_disabled)
    }

    @Synchronized
    private fun observeQA(
        eventId: Long, componentId: Long,
        qaId: Long?,
        lastTimeStamp: Long
    ) {
        // Detaches any earlier listeners first, so a repeated call (for example through refresh)
        // does not leave two sets of database listeners on the references.
        removeQAListener()

        this.qaId = qaId

        // Without a Q&A id nothing is observed. The id is still stored above, so
        // handleUpdateQaItemEvent then ignores all item events.
        val currentQaId = qaId ?: return
        val impl = this

        // Batches realtime updates and applies them to the current item list
        addDisposable(messagePublisher
            .toObservable()
            .publish {
                // Groups the published messages into batches that close about every 300 ms or
                // after 100 messages, whichever comes first; the filter below drops empty batches.
                it.buffer(it.window(300, TimeUnit.MILLISECONDS, 100))
            }
            .filter { !it.isEmpty() }
            .concatWith(Completable.timer(UPDATE_LIST_DEBOUNCE, TimeUnit.MILLISECONDS,
                Schedulers.from(computeMessageExecutorService)))
            .flatMap { realtimeMessageList ->
                val updateHolder = UpdateHolder()
                val realtimeUpdateMap = updateHolder.realtimeUpdateMap
                // Keyed by id, so when one id appears twice in a batch the later message wins. Two
                // updates for id 5 in one batch leave only the second.
                for (realtimeMessage in realtimeMessageList) {
                    realtimeUpdateMap[realtimeMessage.id] = realtimeMessage
                }
                Observable.just(updateHolder)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { holder ->
                val realtimeUpdateMap = holder.realtimeUpdateMap
                Logger.debug(TAG, "observeMessages: realtimeUpdateMap size: ${realtimeUpdateMap.size}")

                if (!realtimeUpdateMap.isEmpty()) {
                    // Starts from the list the view currently shows, in its existing order, so
                    // questions that have no update in this batch are kept.
                    val itemList = view.getItemList()

                    val finalRealtimeMessageMap = LinkedHashMap<Long, Question>()
                    for (receivedMessage in itemList) {
                        finalRealtimeMessageMap[receivedMessage.id] = receivedMessage
                    }

                    for (realtimeUpdateEntry in realtimeUpdateMap) {
                        val updateMessage = realtimeUpdateEntry.value
                        val updateType = updateMessage.updateType

                        // An "addUpdate" replaces the question with that id or adds it, and a
                        // "delete" removes it. Any other updateType is ignored. For example, items
                        // {1, 2} with updates {2: delete, 3: addUpdate} give {1, 3}.
                        if (updateType == "addUpdate") {
                            finalRealtimeMessageMap[realtimeUpdateEntry.key] = updateMessage
                        } else if (updateType == "delete") {
                            finalRealtimeMessageMap.remove(realtimeUpdateEntry.key)
                        }
                    }

                    val realtimeMessageList = arrayListOf<Question>()
                    for (entry in finalRealtimeMessageMap) {
                        realtimeMessageList.add(entry.value)
                    }

                    // Sorting uses Question's own ordering, so new and changed questions move to
                    // their place rather than staying at the end of the map.
                    realtimeMessageList.sort()

                    Observable.just(ResultHolder(realtimeMessageList))
                } else {
                    // An empty holder (null list) tells the subscriber that nothing needs to be
                    // redrawn.
                    Observable.just(ResultHolder())
                }
            }
            .subscribeOn(Schedulers.from(computeMessageExecutorService))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ holder ->
                val resultList = holder.resultList
                // Replaces the whole displayed list with the merged result.
                if (resultList != null) {
                    view.fillItemList(resultList)
                }
            }, {
                Log.e(TAG, "observeMessages: messagePublisher: ", it)
                // Any error ends this subscription, so the screen is left rather than shown with
                // updates that have stopped.
                impl.kickUserOnInitial()
            }))

        // The same user is passed to both listeners; its id is recorded by setUserBoardToLocal.
        val tempUser = SessionManager.getCurrentUser()

        observeQaList(eventId, componentId, lastTimeStamp, tempUser)

        observeQaItem(eventId, componentId, currentQaId, lastTimeStamp, tempUser)

        // Set even if either database reference turned out to be null, so askQuestion is allowed
        // once this method has run.
        isObservationInitialized = true
    }

    @Synchronized
    private fun observeQaItem(
        eventId: Long,
        componentId: Long,
        qaId: Long,
        lastTimeStamp: Long,
        tempUser: User
    ) {
        // The listener is attached only when the helper returns a reference. The reference is
        // stored either way, so removeQAListener can detach it.
        databaseReferenceQAItem = QAHelper.getQaItemDatabaseReference(
            eventInteractor.getDatabaseReferenceEventDependent(), eventId, qaId
        ).apply {
            if (this != null) {
                RealTimeManager.setUserBoardToLocal(this, lastTimeStamp, tempUser.id)

                addDisposable(Completable.timer(DELAY_LISTENER_INITIAL, TimeUnit.MILLISECONDS,
                    AndroidSchedulers.mainThread())
                    .andThen(RealTimeManager.addItemChangeListenersCompletable(
                        this,
                        QuestionAndAnswer::class.java, null, object : OnAsyncGetter<Completable, RealTime> {
                            // Refetches the Q&A item on any change. When the fetch returns nothing
                            // or fails, an event built from just the changed id with the flag true
                            // is posted instead. handleUpdateQaItemEvent receives this event type.
                            override fun onGet(input: RealTime): Completable {
                                val tempQaItem = QuestionAndAnswer(input.id)
                                val tempQaItemEvent = UpdateQaItemEvent(tempQaItem, true)
                                return eventInteractor
                                    .getQaItem(
                                        eventId,
                                        componentId,
                                        sessionId,
                                        liveStreamId
                                    )
                                    .flatMap { qaItemArray ->
                                        if (ListUtils.isNotEmpty(qaItemArray)) {
                                            // Only the first element of the returned array is
                                            // used.
                                            val questionAndAnswer = qaItemArray[0]
                                            if (questionAndAnswer != null) {
                                                return@flatMap Single.just(
                                                    UpdateQaItemEvent(questionAndAnswer)
                                                )
                                            }
                                        }
                                        Single.just(tempQaItemEvent)
                                    }
                                    .onErrorResumeNext {
                                        Single.just(tempQaItemEvent)
                                    }
                                    .flatMapCompletable {
                                        BasePresenterImpl.getEventBusManager().post(it)
                                        Completable.complete()
                                    }
                            }

                        }, tempUser, false
                    ))
                    .subscribeWith(FrameCompletableObserver()))
            }
        }
    }

    @Synchronized
    private fun observeQaList(
        eventId: Long,
        componentId: Long,
        lastTimeStamp: Long,
        tempUser: User
    ) {
        // The reference depends on the session and livestream ids as well, so initQaList must set
        // them before this runs.
        databaseReferenceQAList = QAHelper.getQaListDatabaseReference(
            eventInteractor.getDatabaseReferenceEventDependent(),
            eventId, componentId, sessionId, liveStreamId
        ).apply {
            if (this != null) {
                RealTimeManager.setUserBoardToLocal(this, lastTimeStamp, tempUser.id)

                addDisposable(Completable.timer(DELAY_LISTENER_INITIAL, TimeUnit.MILLISECONDS,
                    AndroidSchedulers.mainThread())
                    .andThen(RealTimeManager.addItemChangeListenersCompletable(
                        this,
                        Question::class.java,
                        object : OnAsyncGetter<Completable, RealTime> {
                            // The first getter re-runs the full initial load through refresh on
                            // the main thread. The returned Completable completes only 5 seconds
                            // after that refresh.
                            override fun onGet(input: RealTime): Completable {
                                return Completable
                                    .fromCallable {
                                        refresh()
                                    }
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .andThen(Completable
                                        .timer(5000L, TimeUnit.MILLISECONDS, Schedulers.io()))
                            }
                        }, object : OnAsyncGetter<Completable, RealTime> {
                            // Refetches the single changed question by its id. A real result is
                            // posted as "addUpdate"; an empty result or a failure posts a "delete"
                            // for that id with the flag true. handleUpdateQuestionEvent sets the
                            // updateType again from the event.
                            override fun onGet(input: RealTime): Completable {
                                val question = Question(input.id)
                                question.updateType = "delete"
                                val tempQuestionEvent = UpdateQuestionEvent(question, true)
                                return eventInteractor
                                    .getQaQuestion(
                                        eventId,
                                        componentId,
                                        sessionId,
                                        liveStreamId,
                                        input.id
                                    )
                                    .flatMap { questionArray ->
                                        if (ListUtils.isNotEmpty(questionArray)) {
                                            val tempQuestion = questionArray[0]
                                            if (tempQuestion != null) {
                                                tempQuestion.updateType = "addUpdate"
                                                return@flatMap Single.just(UpdateQuestionEvent(tempQuestion))
                                            }
                                        }
                                        Single.just(tempQuestionEvent)
                                    }
                                    .onErrorResumeNext {
                                        Single.just(tempQuestionEvent)
                                    }
                                    .flatMapCompletable {
                                        BasePresenterImpl.getEventBusManager().post(it)
                                        return@flatMapCompletable Completable.complete()
                                    }
                            }
                        }, tempUser, false
                    ))
                    .subscribeWith(FrameCompletableObserver())
                )
            }
        }
    }

    @Synchronized
    private fun pushMessage(message: Question, isDelayed: Boolean = true) {
        // No drain is running, so any pending delayed drain is cancelled here and rescheduled
        // below with the new message included.
        if (!isTaskStarted.get()) {
            clearCustomListDisposable()
        }
        messageQueue.push(message)
        if (!isTaskStarted.get()) {
            // Once 50 or more messages are queued, the delay is skipped and draining starts at
            // once. For example, the 50th queued push starts the drain immediately.
            addCustomListDisposable(executeTask(isDelayed && messageQueue.size < 50))
        }
    }

    @Synchronized
    private fun removeQAListener() {
        // Removes the child listeners from both references before dropping them, so no callbacks
        // arrive for a list this presenter has stopped tracking.
        databaseReferenceQAList?.also {
            RealTimeManager.removeChildEventReference(it, true)
        }
        databaseReferenceQAList = null

        databaseReferenceQAItem?.also {
            RealTimeManager.removeChildEventReference(it, true)
        }
        databaseReferenceQAItem = null
    }

    @Synchronized
    private fun setDynamicUrl(nextUrl: String?) {
        dynamicUrl = nextUrl
    }

    /**
     * Returns true once the request has been sent, not once it has succeeded; it returns false
     * before observeQA has run or while the ids are unset.
     */
    override fun askQuestion(body: String, isAnonymous: Boolean): Boolean {
        if (isObservationInitialized) {
            val eventId = eventId ?: return false
            val componentId = componentId ?: return false

            addDisposable(
                eventInteractor
                    .askQuestion(
                        body,
                        isAnonymous,
                        eventId,
                        componentId,
                        sessionId,
                        liveStreamId
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : WorkerDisposableSingleObserver<Question>(view, true) {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // Puts the text back in the input so the user does not lose what they
                            // typed.
                            view.fillBackMessageInput(body)
                        }

                        override fun onSuccess(it: Question) {
                            super.onSuccess(it)
                            it.updateType = "addUpdate"
                            // Pushed without delay so the user's own question shows up in the list
                            // at once.
                            pushMessage(it, false)
                        }
                    })
            )

            return true
        }

        return false
    }

    /**
     * The fragment calls it when it goes; both executors' threads stop.
     */
    @Synchronized
    override fun clear() {
        // Both executors are shut down at the end, so this presenter can't queue or observe
        // messages after this call.
        super.clear()
        removeQAListener()
        setDynamicUrl(null)
        clearListOperationsDisposable()
        clearCustomListDisposable()
        updateMessageExecutorService.shutdown()
        computeMessageExecutorService.shutdown()
    }

    override fun detachView(retainInstance: Boolean) {
        // Listeners are removed before the base class detaches, so no database callback reaches a
        // detached view.
        removeQAListener()
        super.detachView(retainInstance)
    }

    @Subscribe
    @Synchronized
    internal fun handleUpdateComponentEvent(updateComponentEvent: UpdateComponentEvent) {
        Logger.debug(TAG, "handleUpdateComponentEvent() called with: updateComponentEvent = $updateComponentEvent")
        // Events are ignored until initQaList has stored the component id; only a matching
        // component that is removed or hidden sends the user back.
        val componentId = componentId ?: return
        val component = updateComponentEvent.`object` ?: return

        if (componentId == component.id) {
            if (updateComponentEvent.isRemoved() || component.isHidden) {
                kickUserWhenQaDisabled()
            }
        }
    }

    @Subscribe
    @Synchronized
    internal fun handleUpdateLiveStreamEvent(updateLiveStreamEvent: UpdateLiveStreamEvent) {
        Logger.debug(TAG, "handleUpdateLiveStreamEvent() called with: updateLiveStreamEvent = $updateLiveStreamEvent")
        // Returns at once when no livestream id was given to initQaList.
        val liveStreamId = liveStreamId ?: return
        val liveStream = updateLiveStreamEvent.`object` ?: return

        if (liveStreamId == liveStream.id) {
            // Sends the user back when this livestream is removed or its Q&A is switched off.
            if (updateLiveStreamEvent.isRemoved() || !liveStream.isQandAActive) {
                kickUserWhenQaDisabled()
            }
        }
    }

    @Subscribe
    @Synchronized
    internal fun handleUpdateQaItemEvent(updateQaItemEvent: UpdateQaItemEvent) {
        Logger.debug(TAG, "handleUpdateQaItemEvent() called with: updateQaItemEvent = $updateQaItemEvent")
        // Until observeQA has stored a Q&A id, item events are ignored.
        val qaId = qaId ?: return
        val qaItem = updateQaItemEvent.`object` ?: return

        if (qaId == qaItem.id) {
            // A disabled or removed item sends the user back; otherwise only the anonymous
            // option's visibility follows the new item.
            if (updateQaItemEvent.isRemoved || !qaItem.isEnabled) {
                kickUserWhenQaDisabled()
            } else {
                view.updateAnonymousViewVisibility(qaItem.isAnonymousEnabled)
            }
        }
    }

    @Subscribe
    @Synchronized
    internal fun handleUpdateQuestionEvent(updateQuestionEvent: UpdateQuestionEvent) {
        Logger.debug(TAG, "handleUpdateQuestionEvent() called with: updateQuestionEvent = $updateQuestionEvent")
        // Applies to any question event, with no id check, because the merge in observeQA matches
        // questions by id.
        val question = updateQuestionEvent.`object` ?: return

        question.also {
            // The event's removed flag decides the updateType, replacing whatever value the
            // question already had.
            it.updateType = if (updateQuestionEvent.isRemoved) {
                "delete"
            } else {
                "addUpdate"
            }

            // Queued with the default delay, so a burst of events is drained as one group.
            pushMessage(it)
        }
    }

    @Subscribe
    @Synchronized
    internal fun handleUpdateSessionEvent(updateSessionEvent: UpdateSessionEvent) {
        Logger.debug(TAG, "handleUpdateSessionEvent() called with: updateSessionEvent = $updateSessionEvent")
        // Returns at once when no session id was given to initQaList.
        val sessionId = sessionId ?: return
        val session = updateSessionEvent.`object` ?: return

        if (sessionId == session.id) {
            // Sends the user back when this session is removed or its Q&A is switched off.
            if (updateSessionEvent.isRemoved || !session.isQandAActive) {
                kickUserWhenQaDisabled()
            }
        }
    }

    @Synchronized
    override fun initQaList(
        eventId: Long,
        componentId: Long,
        sessionId: Long?,
        liveStreamId: Long?
    ) {
        // The ids are stored before the requests run, so refresh, loadMore and the event handlers
        // use them.
        this.eventId = eventId
        this.componentId = componentId
        this.sessionId = sessionId
        this.liveStreamId = liveStreamId

        val impl = this

        // Runs the three requests together, and a failure in any of them fails the whole load and
        // sends the user back. refresh calls this again, which replaces the waiting list and the
        // displayed page.
        addDisposable(Singles.zip(
            eventInteractor.getQaList(eventId, componentId, sessionId, liveStreamId),
            eventInteractor.getWaitingQaList(eventId, componentId, sessionId, liveStreamId),
            eventInteractor.getQaItem(eventId, componentId, sessionId, liveStreamId))
            .observeOn(Schedulers.computation())
            .flatMap { triple ->
                val qaListHolder = triple.first
                val questionList = ArrayList(qaListHolder.paginatedData)
                val waitingQuestionsList = triple.second
                // The waiting list is replaced and merged under the presenter lock, so
                // handlePagination sees the new waiting questions.
                synchronized(impl) {
                    waitingQuestionList.clear()
                    waitingQuestionList.addAll(waitingQuestionsList)
                    handlePagination(questionList, qaListHolder.linkJsonApi)
                }

                val qaItemArray = triple.third
                // Only the first Q&A item is used; a missing item makes onSuccess send the user
                // back.
                val questionAndAnswer = if (ListUtils.isNotEmpty(qaItemArray)) qaItemArray[0] else null

                val qaListPageHolder = QaListPageHolder(questionAndAnswer, questionList)

                Single.just(qaListPageHolder)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : WorkerDisposableSingleObserver<QaListPageHolder>(view, true, false) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    impl.kickUserOnInitial()
                }

                override fun onSuccess(qaListPageHolder: QaListPageHolder) {
                    super.onSuccess(qaListPageHolder)
                    val questionAndAnswer = qaListPageHolder.questionAndAnswer
                    if (questionAndAnswer == null) {
                        impl.kickUserOnInitial()
                    } else {
                        view.updateAnonymousViewVisibility(questionAndAnswer.isAnonymousEnabled)

                        // Fills the view before observeQA starts, so realtime updates are merged
                        // into this page.
                        view.fillItemList(qaListPageHolder.questionList)

                        impl.observeQA(
                            eventId, componentId,
                            questionAndAnswer.id, ChatHelper.getNowForChat()
                        )
                    }
                }
            }))
    }

    override fun loadMore() {
        // Asks for the page at the stored next-page url; handlePagination updates that url for the
        // following call.
        super.loadMore()

        val componentId = componentId
        val eventId = eventId
        if (eventId != null && componentId != null) {
            addDisposable(eventInteractor
                .getQaList(
                    eventId,
                    componentId,
                    sessionId,
                    liveStreamId,
                    getDynamicUrl()
                )
                .observeOn(Schedulers.computation())
                .flatMap { qaListHolder ->
                    val questionList = ArrayList(qaListHolder.paginatedData)

                    handlePagination(questionList, qaListHolder.linkJsonApi)

                    Single.just(questionList)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableSingleObserver<ArrayList<Question>>(view, true, false) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.showSnackbarError(R.string.unable_to_load_previous_questions)
                    }

                    override fun onSuccess(questionList: ArrayList<Question>) {
                        super.onSuccess(questionList)
                        for (question in questionList) {
                            question.updateType = "addUpdate"
                            // Each loaded question is queued as "addUpdate" without delay. The
                            // first push starts the drain and later ones join it, so the page is
                            // merged into the list through observeQA's batches.
                            pushMessage(question, false)
                        }
                    }
                })
            )
        } else {
            // The ids are missing, so pagination is marked finished and loadMore is not tried
            // again.
            Logger.warn(
                TAG,
                "loadMore() called with error of eventId: $eventId and componentId: $componentId"
            )
            setMoreDataFinished(true)
        }
    }

    @Synchronized
    override fun refresh() {
        super.refresh()
        Logger.debug(TAG, "refresh() called")
        val componentId = componentId
        val eventId = eventId
        // Does nothing before initQaList has stored the ids.
        if (eventId != null && componentId != null) {
            initQaList(eventId, componentId, sessionId, liveStreamId)
        }
    }

    override fun attachView(view: QAListFragmentView, compositeDisposable: CompositeDisposable) {
        super.attachView(view, compositeDisposable)
        // Adds the drain tasks' container to the view's disposables, so they end together with the
        // view's subscriptions.
        addDisposable(customListUpdateDisposable)
    }

    /**
     * Carries one batch's updates keyed by question id in order of first arrival.
     */
    private class UpdateHolder {
        var realtimeUpdateMap: LinkedHashMap<Long, Question> = LinkedHashMap()
    }

    /**
     * A null list means the batch had nothing to apply.
     */
    private class ResultHolder(
        var resultList: ArrayList<Question>? = null
    )

    /**
     * Carries the first Q&A item, which may be null, and the merged first page from initQaList to
     * the main thread.
     */
    private data class QaListPageHolder(
        val questionAndAnswer: QuestionAndAnswer?,
        val questionList: ArrayList<Question>
    )
}
