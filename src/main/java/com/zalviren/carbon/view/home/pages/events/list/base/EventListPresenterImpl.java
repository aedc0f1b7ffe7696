/*
 * Opens a Realm instance on attach and then runs in one of two modes, set by the search type. In
 * Realm mode it queries the list for its type and keeps a change listener on the results, and each
 * change copies, sorts and shows the list again. In search mode it waits for SearchQueryEvent on
 * the event bus and shows what the search endpoint returns. In both modes a tapped event goes to
 * its landing when the user attends it, or to its overview otherwise, and detach undoes what
 * attach set up.
 */
package com.zalviren.carbon.view.home.pages.events.list.base;

import com.google.common.eventbus.Subscribe;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.event.OpenEventLandingInHomeActivityEvent;
import com.zalviren.carbon.model.event.SearchQueryEvent;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Lists the events of one kind: from Realm (current and upcoming, past, communities) or from the
 * search endpoint (searchType "upcoming" or "past").
 */
public class EventListPresenterImpl extends BaseListFragmentPresenterImpl<Event, EventListView>
        implements EventListPresenter {

    /**
     * Any type other than TYPE_PAST or TYPE_COMMUNITY, TYPE_UPCOMING included, selects the current
     * and upcoming query.
     */
    public static final int TYPE_UPCOMING = 1;
    public static final int TYPE_PAST = 2;
    public static final int TYPE_COMMUNITY = 3;

    private final EventInteractor eventInteractor;
    private final int type;
    private final String searchType;
    private Realm realm;
    private RealmResults<Event> results;
    private Disposable searchDisposable;
    /**
     * A single listener instance, so detachView removes the same object that was added. It ignores
     * its argument and re-reads results.
     */
    private final RealmChangeListener<RealmResults<Event>> changeListener = ignored -> fillFromRealm();

    public EventListPresenterImpl(EventInteractor eventInteractor, int type, String searchType) {
        this.eventInteractor = eventInteractor;
        this.type = type;
        this.searchType = searchType;
    }

    @Override
    public void attachView(EventListView view, CompositeDisposable compositeDisposable) {
        super.attachView(view, compositeDisposable);
        // Opened in both modes, since openEvent looks events up in Realm even on search lists.
        realm = Realm.getDefaultInstance();
        if (searchType != null) {
            eventBusManager.register(this);
        } else {
            executeEventList();
        }
    }

    @Override
    public void detachView(boolean isReleased) {
        if (searchType != null) {
            eventBusManager.unregister(this);
        }
        // The listener is removed before realm.close because results belong to that Realm
        // instance.
        if (results != null) {
            results.removeChangeListener(changeListener);
        }
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.detachView(isReleased);
    }

    @Override
    public void executeEventList() {
        Single<RealmResults<Event>> single = type == TYPE_PAST ? eventInteractor.getPastEventList(realm)
                : type == TYPE_COMMUNITY ? eventInteractor.getCommunityList(realm)
                : eventInteractor.getCurrentAndUpcomingEventList(realm);
        // blockingGet waits on the calling thread, so results is set before the listener is
        // attached and before the first fill runs.
        results = single.blockingGet();
        results.addChangeListener(changeListener);
        fillFromRealm();
    }

    private void fillFromRealm() {
        // copyFromRealm gives unmanaged copies, so sorting and binding never touch live Realm
        // objects. Empty results give an empty list.
        ArrayList<Event> list = new ArrayList<>(realm.copyFromRealm(results));
        // Communities have their own order. The other types share one, with the flag true only for
        // TYPE_PAST.
        addDisposable((type == TYPE_COMMUNITY ? EventHelper.orderCommunityList(list)
                : EventHelper.orderEventList(list, type == TYPE_PAST))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<ArrayList<Event>>(view, false) {
                    @Override
                    public void onSuccess(ArrayList<Event> events) {
                        super.onSuccess(events);
                        fillItemList(events);
                    }
                }));
    }

    @Override
    public void search(String query) {
        view.onLoadState();
        // A newer query replaces the one still running, whose answer would otherwise land last.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // The handle is kept so the next call can dispose this request before starting its own.
        addDisposable(searchDisposable = eventInteractor.search(query, searchType, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<List<Event>>(view, false) {
                    @Override
                    public void onSuccess(List<Event> events) {
                        super.onSuccess(events);
                        // Copied into a new ArrayList, the same list type the Realm path hands
                        // over.
                        fillItemList(new ArrayList<>(events));
                    }
                }));
    }

    @Override
    public void openEvent(Event event) {
        addDisposable(eventInteractor.getMyEvents(realm)
                .flatMap(myEvents -> EventHelper.checkEventIsAttended(EventHelper.getEventFromRealm(realm, event.getId()), myEvents))
                .subscribeWith(new WorkerDisposableSingleObserver<Boolean>(view, false) {
                    @Override
                    public void onSuccess(Boolean attended) {
                        super.onSuccess(attended);
                        // An attended event opens its landing in the home activity through the
                        // bus, and a search list first closes its own screen. Otherwise the list
                        // shows the overview.
                        if (attended) {
                            if (searchType != null) {
                                view.closeParentScreen();
                            }
                            eventBusManager.post(new OpenEventLandingInHomeActivityEvent(event.getId()));
                        } else {
                            view.openEventOverview(event);
                        }
                    }
                }));
    }

    @Subscribe
    public void handleSearchQueryEvent(SearchQueryEvent event) {
        // The bus may call this on the posting thread, so the search is moved to the main thread,
        // where the view and the search handle are used.
        AndroidSchedulers.mainThread().scheduleDirect(() -> search(event.getQuery()));
    }
}
