/*
 * A presenter that resolves an access code to an event and decides where the user goes next. It
 * opens the default Realm in attachView and closes it in detachView, and searchWithAccessCode
 * passes that Realm to getMyEvents, so a search should only start while the view is attached. The
 * search looks up the event, loads the user's events, asks EventHelper whether the event is
 * attended, and delivers the event together with that answer on the main thread.
 */
package com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog

import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.event.OpenEventLandingInHomeActivityEvent
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.drarerex.frame.provider.utils.exception.OnPurposeException
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentPresenterImpl
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

class AccessCodeDialogFragmentPresenterImpl(private val eventInteractor: EventInteractor) :
        BaseDialogFragmentPresenterImpl<AccessCodeDialogFragmentView>(),
        AccessCodeDialogFragmentPresenter {

    /**
     * Null until attachView runs, and handed to RealmInteractorImpl.closeRealmInstance on detach.
     */
    private var realm: Realm? = null

    override fun attachView(view: AccessCodeDialogFragmentView, disposables: CompositeDisposable) {
        realm = Realm.getDefaultInstance()
        super.attachView(view, disposables)
    }

    override fun detachView(retainInstance: Boolean) {
        RealmInteractorImpl.closeRealmInstance(realm)
        super.detachView(retainInstance)
    }

    override fun searchWithAccessCode(accessCode: String) {
        // Registered with addDisposable so the subscription belongs to the presenter's
        // disposables. For example, a code that resolves to event E, where checkEventIsAttended
        // emits true, reaches onSuccess as Pair(E, true).
        addDisposable(eventInteractor.searchWithAccessCode(accessCode)
                .flatMap { event -> eventInteractor.getMyEvents(realm).flatMap { list -> EventHelper.checkEventIsAttended(event, list) }.flatMap { Single.just(Pair(event, it)) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableSingleObserver<Pair<Event, Boolean>>(view, true, false) {

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // An OnPurposeException puts its message under the input field, and
                        // e.message!! throws if that message is null. Any other error goes to a
                        // snackbar.
                        if (e is OnPurposeException) {
                            view.showEditTextError(e.message!!)
                        } else {
                            view.showSnackbar(e.message)
                        }
                    }

                    override fun onSuccess(pair: Pair<Event, Boolean>) {
                        super.onSuccess(pair)
                        val event = pair.first
                        // Already attended: the parent activity is finished and an event carrying
                        // the event id is posted on the event bus. Otherwise the overview fragment
                        // is opened.
                        if (pair.second) {
                            view.closeParentScreen()
                            eventBusManager.post(OpenEventLandingInHomeActivityEvent(event.id))
                        } else {
                            view.openEventOverview(event)
                        }
                    }
                }))
    }
}
