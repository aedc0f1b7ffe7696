package com.zalviren.carbon.view.event.polling

import com.zalviren.carbon.R
import com.zalviren.carbon.model.response.PollListResponse
import com.zalviren.carbon.model.response.PollResponse
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl
import io.reactivex.android.schedulers.AndroidSchedulers

class PollingToolbarPresenterImpl(private val eventInteractor: EventInteractor) :
        BaseToolbarFragmentPresenterImpl<PollingToolbarView>(), PollingToolbarPresenter {

    private var eventId: Long = -1
    private var componentId: Long = -1
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null

    override fun initPollList(eventId: Long, componentId: Long, sessionId: Long?, liveStreamId: Long?) {
        this.eventId = eventId
        this.componentId = componentId
        this.sessionId = sessionId
        this.liveStreamId = liveStreamId
        addDisposable(eventInteractor.getPollList(eventId, componentId, sessionId, liveStreamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableSingleObserver<PollListResponse>(view, true) {
                    override fun onSuccess(response: PollListResponse) {
                        super.onSuccess(response)
                        val polls = response.polls
                        if (polls.isNullOrEmpty()) view.onNoDataState() else view.fillPollList(polls)
                    }
                }))
    }

    override fun vote(pollId: Long, answerId: Long) {
        addDisposable(eventInteractor.submitPollAnswer(eventId, componentId, sessionId, liveStreamId, pollId, answerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableSingleObserver<PollResponse>(view, false, false) {
                    override fun onSuccess(response: PollResponse) {
                        super.onSuccess(response)
                        response.poll?.let { view.updatePoll(it) }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.showSnackbarError(R.string.please_try_again)
                    }
                }))
    }
}
