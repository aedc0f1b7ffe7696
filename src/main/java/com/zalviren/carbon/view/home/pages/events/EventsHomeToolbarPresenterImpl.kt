/*
 * Runs getMyEvents then checkHasCommunity, and afterwards reads Realm to show only the lists that
 * have data. Attaching registers on the event bus and starts a load; detaching unregisters before
 * the base detach. A community change from the bus updates the view on the main thread.
 */
package com.zalviren.carbon.view.home.pages.events

import com.google.common.eventbus.Subscribe
import com.zalviren.carbon.model.event.UpdateCommunityExistenceEvent
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

class EventsHomeToolbarPresenterImpl(private val eventInteractor: EventInteractor) :
        BaseToolbarFragmentPresenterImpl<EventsHomeToolbarView>(), EventsHomeToolbarPresenter {

    override fun attachView(view: EventsHomeToolbarView, compositeDisposable: CompositeDisposable) {
        super.attachView(view, compositeDisposable)
        eventBusManager.register(this)
        getEventsAndCommunities()
    }

    override fun detachView(isReleased: Boolean) {
        eventBusManager.unregister(this)
        super.detachView(isReleased)
    }

    override fun getEventsAndCommunities() {
        view.onLoadState()
        addDisposable(eventInteractor.getMyEvents()
                .ignoreElement()
                .andThen(eventInteractor.checkHasCommunity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableCompletableObserver(view, false) {
                    override fun onComplete() {
                        super.onComplete()
                        showLists()
                    }

                    // A failed request still shows what Realm already holds and leaves the load
                    // state.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showLists()
                    }
                }))
    }

    private fun showLists() {
        // Runs on the main thread, where the chain observes, so each blockingGet waits there; use
        // closes the Realm.
        Realm.getDefaultInstance().use { realm ->
            val hasUpcoming = eventInteractor.hasCurrentAndUpcomingEvent(realm).blockingGet()
            val hasPast = eventInteractor.hasPastEvent(realm).blockingGet()
            val hasCommunity = eventInteractor.hasCommunity(realm).blockingGet()
            if (hasUpcoming) view.initCurrentAndUpcomingEventsList()
            if (hasPast) view.initPastEventsList()
            if (hasCommunity) view.initCommunitiesList()
            // Example: only past events gives the past list plus content state; all three false
            // gives the no-data state.
            if (hasUpcoming || hasPast || hasCommunity) view.onContentState() else view.onNoDataState()
        }
    }

    @Subscribe
    fun handleUpdateCommunityExistenceEvent(event: UpdateCommunityExistenceEvent) {
        // The bus may deliver off the main thread, so the update is posted there; the ?. operator
        // skips it when view is null.
        AndroidSchedulers.mainThread().scheduleDirect { view?.updateViews(EventHelper.hasCommunity()) }
    }
}
