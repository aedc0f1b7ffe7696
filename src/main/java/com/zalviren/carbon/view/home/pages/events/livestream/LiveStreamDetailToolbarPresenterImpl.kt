/*
 * Loads one live stream through the event interactor and gives it to the view on the main thread.
 * It opens a stream through SessionHelper with the URI provider. Both subscriptions are added to
 * the presenter's disposables.
 */
package com.zalviren.carbon.view.home.pages.events.livestream

import com.zalviren.carbon.model.entity.LiveStream
import com.zalviren.carbon.provider.helper.SessionHelper
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.drarerex.frame.provider.manager.OpenUriProvider
import com.drarerex.frame.provider.widget.FrameCompletableObserver
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl
import io.reactivex.android.schedulers.AndroidSchedulers

class LiveStreamDetailToolbarPresenterImpl(private val eventInteractor: EventInteractor,
                                           private val openUriProvider: OpenUriProvider) :
        BaseToolbarFragmentPresenterImpl<LiveStreamDetailToolbarView>(), LiveStreamDetailToolbarPresenter {

    override fun fetchLiveStream(eventId: Long, liveStreamId: Long, isFirst: Boolean) {
        // The view is updated only after a success, and observeOn moves that call to the main
        // thread.
        addDisposable(eventInteractor.getLiveStream(eventId, liveStreamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableSingleObserver<LiveStream>(view, true) {
                    override fun onSuccess(liveStream: LiveStream) {
                        super.onSuccess(liveStream)
                        view.updateLiveStreamDetail(liveStream)
                    }
                }))
    }

    override fun openLiveStream(liveStream: LiveStream) {
        // The outcome of the completable goes only to a FrameCompletableObserver, not to the view.
        addDisposable(SessionHelper.openStreamItem(openUriProvider, liveStream)
                .subscribeWith(FrameCompletableObserver()))
    }
}
