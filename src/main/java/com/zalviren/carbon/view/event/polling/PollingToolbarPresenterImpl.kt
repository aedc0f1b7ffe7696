/*
 * initPollList stores the ids, loads the polls and, once they arrive, starts listening on the
 * polling database reference. Each realtime change fetches that poll and posts an UpdatePollEvent
 * on the event bus, which handleUpdatePollEvent turns into an update or removal in the view. vote
 * reuses the stored ids and shows the returned poll, and detachView removes the database listener.
 */
package com.zalviren.carbon.view.event.polling

import com.google.common.eventbus.Subscribe
import com.google.firebase.database.DatabaseReference
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.Poll
import com.zalviren.carbon.model.entity.realtime.RealTime
import com.zalviren.carbon.model.event.UpdatePollEvent
import com.zalviren.carbon.model.response.PollListResponse
import com.zalviren.carbon.model.response.PollResponse
import com.zalviren.carbon.provider.helper.ChatHelper
import com.zalviren.carbon.provider.helper.PollingHelper
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.drarerex.frame.provider.widget.FrameCompletableObserver
import com.drarerex.frame.provider.widget.OnAsyncGetter
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.base.BasePresenterImpl
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

class PollingToolbarPresenterImpl(private val eventInteractor: EventInteractor) :
        BaseToolbarFragmentPresenterImpl<PollingToolbarView>(), PollingToolbarPresenter {

    /**
     * These hold -1 and null until initPollList sets them.
     */
    private var eventId: Long = -1
    private var componentId: Long = -1
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null
    /**
     * Kept only so detachView can remove the listener that observePolls added.
     */
    private var databaseReferencePolling: DatabaseReference? = null

    override fun initPollList(eventId: Long, componentId: Long, sessionId: Long?, liveStreamId: Long?) {
        this.eventId = eventId
        this.componentId = componentId
        this.sessionId = sessionId
        this.liveStreamId = liveStreamId
        // Results come back on the main thread, since the callbacks touch the view.
        addDisposable(eventInteractor.getPollList(eventId, componentId, sessionId, liveStreamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableSingleObserver<PollListResponse>(view, true) {
                    override fun onSuccess(response: PollListResponse) {
                        super.onSuccess(response)
                        val polls = response.polls
                        // A null or empty list shows the no-data state; observation starts in both
                        // cases, but only after a successful load.
                        if (polls.isNullOrEmpty()) view.onNoDataState() else view.fillPollList(polls)
                        observePolls()
                    }
                }))
    }

    private fun observePolls() {
        // If PollingHelper gives no reference, nothing is observed and databaseReferencePolling
        // stays null.
        val reference = PollingHelper.getComponentPollingReference(eventInteractor.databaseReferenceEventDependent,
                eventId, componentId, sessionId, liveStreamId) ?: return
        databaseReferencePolling = reference
        val user = SessionManager.getCurrentUser()
        RealTimeManager.setUserBoardToLocal(reference, ChatHelper.getNowForChat(), user.id)
        addDisposable(RealTimeManager.addItemChangeListenersCompletable(reference, Poll::class.java, null,
                object : OnAsyncGetter<Completable, RealTime> {
                    // Each change gives a RealTime whose id names the poll; that poll is fetched
                    // with getPoll and sent through the event bus instead of straight to the view.
                    override fun onGet(input: RealTime): Completable =
                            eventInteractor.getPoll(eventId, componentId, sessionId, liveStreamId, input.id)
                                    .flatMapCompletable { Completable.fromAction { BasePresenterImpl.getEventBusManager().post(UpdatePollEvent(it.poll)) } }
                }, user, false).subscribeWith(FrameCompletableObserver()))
    }

    override fun detachView(isReleased: Boolean) {
        // Removes the listener that observePolls added, if any, before the base class detaches the
        // view.
        databaseReferencePolling?.let { RealTimeManager.removeChildEventReference(it, true) }
        super.detachView(isReleased)
    }

    @Subscribe
    fun handleUpdatePollEvent(updatePollEvent: UpdatePollEvent) {
        // A null poll is ignored; otherwise isRemoved selects removal, and any other event
        // replaces the matching poll by id.
        val poll = updatePollEvent.`object` ?: return
        if (updatePollEvent.isRemoved) view.removePoll(poll) else view.updatePoll(poll)
    }

    override fun vote(pollId: Long, answerId: Long) {
        // Uses the ids stored by initPollList; if called before it, the event and component ids
        // are -1.
        addDisposable(eventInteractor.submitPollAnswer(eventId, componentId, sessionId, liveStreamId, pollId, answerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableSingleObserver<PollResponse>(view, false, false) {
                    override fun onSuccess(response: PollResponse) {
                        super.onSuccess(response)
                        // A response without a poll leaves the list as it is.
                        response.poll?.let { view.updatePoll(it) }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The error snackbar follows whatever the base observer does with the
                        // error.
                        view.showSnackbarError(R.string.please_try_again)
                    }
                }))
    }
}
