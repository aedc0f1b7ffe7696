/*
 * Drives the landing. executeEvent first shows what the local store has, then runs a network load
 * on the io scheduler that reports progress into the view's popup, and shows the result on the
 * main thread. A fully loaded stored event is only checked for a hard refresh and a badge update;
 * any other event is loaded completely. One Realm instance stays open from attachView to
 * detachView, and while attached the presenter is registered on the event bus, where loading and
 * component-update events redraw parts of the view. Because detachView closes that Realm,
 * executeEvent and openComponent must not run after detach.
 */
package com.zalviren.carbon.view.home.pages.events.landing;

import com.google.common.eventbus.Subscribe;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.model.event.EventLoadingEvent;
import com.zalviren.carbon.model.event.UpdateComponentEvent;
import com.zalviren.carbon.model.event.UpdateComponentListEvent;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

/**
 * Loads the event with all its components (showing the progress), or shows the stored event and
 * checks it for changes, then listens on the event's Realtime Database nodes while the landing is open.
 */
public class EventLandingPresenterImpl extends BaseToolbarFragmentPresenterImpl<EventLandingView>
        implements EventLandingPresenter {

    private final EventInteractor eventInteractor;
    private Realm realm;
    private long eventId;

    public EventLandingPresenterImpl(EventInteractor eventInteractor) {
        this.eventInteractor = eventInteractor;
    }

    @Override
    public void attachView(EventLandingView view, CompositeDisposable compositeDisposable) {
        // Opened first, so each attachView must be paired with a detachView that closes this
        // instance.
        realm = Realm.getDefaultInstance();
        super.attachView(view, compositeDisposable);
        eventBusManager.register(this);
    }

    @Override
    public void detachView(boolean isReleased) {
        eventBusManager.unregister(this);
        // Unsubscribes with the last eventId set by executeEvent; if executeEvent never ran, that
        // id is 0.
        eventInteractor.unsubscribeFromEvent(eventId).subscribe(new FrameCompletableObserver());
        EventHelper.makeEventsOutside();
        // Closed before the base detach; Realm objects read through this instance are no longer
        // usable after this.
        realm.close();
        super.detachView(isReleased);
    }

    @Override
    public void executeEvent(long eventId) {
        this.eventId = eventId;
        Event stored = EventHelper.getEvent(realm, eventId);
        // A stored event that is not fully loaded still fills the header, but the page stays in
        // the loading state until the full load finishes.
        boolean isStored = stored != null && stored.isSuccessfullyLoaded();
        if (isStored) {
            showEvent(stored);
        } else {
            if (stored != null) {
                view.setupPrimaryViews(stored);
            }
            view.onLoadState();
        }
        // The popup is requested in both branches, so checking a stored event also shows progress.
        OnAsyncSetter<EventProgress> progressSetter = view.showEventLoading(false);
        // A stored event is brought up to date by its hard-refresh and badge records.
        Single<Event> loading = isStored
                ? eventInteractor.checkHardRefresh(eventId, progressSetter)
                        .flatMap(refreshed -> eventInteractor.checkBadgeUpdate(eventId, progressSetter))
                        .map(updated -> updated.second != null ? updated.second : EventHelper.getEvent(eventId))
                : eventInteractor.loadEventCompletely(eventId, progressSetter);
        // Work runs on io and results come back on the main thread. The map above falls back to
        // reading the event from storage again when the badge result has no event in second.
        addDisposable(loading
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Event>(view, false, false) {
                    @Override
                    public void onSuccess(Event event) {
                        super.onSuccess(event);
                        // Dismissed first, so the popup does not stay over the content in either
                        // outcome.
                        view.getEventLoadingPopupWindow(false).dismiss();
                        // Marked as inside and written back synchronously before it is shown.
                        // Subscribing to the event's changes starts only after a successful load.
                        event.setInside(true);
                        RealmInteractorImpl.copyToRealmOrUpdateSync(event);
                        showEvent(event);
                        addDisposable(eventInteractor.subscribeToEvent(eventId).subscribeWith(new FrameCompletableObserver()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.getEventLoadingPopupWindow(false).dismiss();
                        Event event = EventHelper.getEvent(eventId);
                        // Offline, only an event that was loaded before shows from storage.
                        if (event != null && event.isSuccessfullyLoaded() && OfflineErrorManager.isOfflineError(e)) {
                            showEvent(event);
                        } else {
                            // Any other failure ends in the error state with the throwable's
                            // message. That includes an offline error for an event that was never
                            // fully loaded.
                            view.onErrorState(e.getMessage());
                        }
                    }
                }));
    }

    /**
     * Fills the header, the components and what's up, then switches to the content state. It is
     * used for stored events, fresh loads and the offline fallback.
     */
    private void showEvent(Event event) {
        view.setupPrimaryViews(event);
        view.setupEvent(event);
        view.setupWhatsUp(event);
        view.onContentStateForLanding();
    }

    @Override
    public void openComponent(Component component) {
        Logger.debug(TAG, "openComponent() called with: component = [" + component + "]");
        // Type 9 looks up a WebItem and type 15 a LiveStream by componentId in this presenter's
        // realm, and the match is copied out before it is handed to the view. If nothing is
        // stored, the click does nothing. Every other type id goes to the view's
        // openComponentDetail.
        switch (component.getTypeId()) {
            case 9:
                WebItem webItem = realm.where(WebItem.class).equalTo("componentId", component.getId()).findFirst();
                if (webItem != null) {
                    view.openWebItem(realm.copyFromRealm(webItem));
                }
                break;
            case 15:
                LiveStream liveStream = realm.where(LiveStream.class).equalTo("componentId", component.getId()).findFirst();
                if (liveStream != null) {
                    view.openLiveStreamDetail(realm.copyFromRealm(liveStream));
                }
                break;
            default:
                view.openComponentDetail(component.getTypeId(), component.getId());
        }
    }

    @Subscribe
    public void handleEventLoadingEvent(EventLoadingEvent event) {
        // Only events for this landing's eventId react. The view work is sent to the main thread
        // because bus events are delivered on the posting thread.
        if (event.getEvent() != null && event.getEvent().getId() == eventId) {
            view.runOnMainThread(() -> {
                view.onLoadState();
                // The returned progress setter is not kept, so this popup shows no progress from
                // here.
                view.showEventLoading(false);
            });
        }
    }

    @Subscribe
    public void handleUpdateComponentListEvent(UpdateComponentListEvent event) {
        // Both update events only rebuild the component list, not the header or what's up.
        refreshEvent();
    }

    @Subscribe
    public void handleUpdateComponentEvent(UpdateComponentEvent event) {
        refreshEvent();
    }

    private void refreshEvent() {
        view.runOnMainThread(() -> {
            Event event = EventHelper.getEvent(eventId);
            // Skips the redraw when the event is no longer stored or the view is gone by the time
            // the block runs.
            if (event != null && view != null) {
                view.setupEvent(event);
            }
        });
    }
}
