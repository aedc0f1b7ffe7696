/*
 * Runs the global search for one event: it finds the event's searchable components in Realm,
 * searches their sessions, announcements, items, social accounts and regions locally, then appends
 * attendee rows fetched page by page through the event interactor. attachView must run first,
 * because it opens the Realm that prepareSearchEnvironment, removeConnection and fetchMapDetail
 * read. prepareSearchEnvironment must complete before search can match anything, because it fills
 * componentIds, componentList and globalTrackList, which search and its success handler read.
 * Event-bus handlers rerun the search with the stored query or update one row in place. A Realm
 * change listener on the event rebuilds the environment after a delay. The remaining methods
 * forward user actions such as connecting, contacting, joining sessions and managing search
 * history to interactors and back to the view.
 */
package com.zalviren.carbon.view.home.pages.events.landing.search;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.ConflictedSessionHolder;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventLocation;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.SearchHistory;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.event.OpenMePageWithEditEvent;
import com.zalviren.carbon.model.event.RemoveChangeListenerEvent;
import com.zalviren.carbon.model.event.UpdateAnnouncementEvent;
import com.zalviren.carbon.model.event.UpdateAnnouncementListEvent;
import com.zalviren.carbon.model.event.UpdateAttendeeEvent;
import com.zalviren.carbon.model.event.UpdateAttendeeListEvent;
import com.zalviren.carbon.model.event.UpdateItemListEvent;
import com.zalviren.carbon.model.event.UpdateListItemEvent;
import com.zalviren.carbon.model.event.UpdateSessionEvent;
import com.zalviren.carbon.model.event.UpdateSessionListEvent;
import com.zalviren.carbon.provider.enums.ReminderOption;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.ComponentHelper;
import com.zalviren.carbon.provider.helper.ConnectionHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.MapHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.session.SessionInteractor;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentPresenterImpl;
import com.zalviren.carbon.view.home.HomeActivity;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.FrameSingleObserver;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Case;
import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Overrides getInitialLoadTask and getLoadMoreTask from the paginated base presenter, so the paged
 * rows here are attendee GlobalSearchItems fetched from the network.
 */
public class GlobalSearchToolbarPresenterImpl
        extends BasePaginatedListFragmentPresenterImpl<GlobalSearchItem, GlobalSearchToolbarView>
        implements GlobalSearchToolbarPresenter {

    /**
     * Log tag used by every Logger call in this class.
     */
    private final String TAG = "GlobalSearchImpl";
    private final EventInteractor eventInteractor;
    private final SessionInteractor sessionInteractor;
    private final ConnectionInteractor connectionInteractor;
    private final AttendeeInteractor attendeeInteractor;
    /**
     * Default Realm opened in attachView and closed in detachView; it is confined to the thread
     * that opened it, so background queries in search open their own instance instead.
     */
    private Realm realm;
    /**
     * Last query passed to search; the list-level bus handlers rerun the search with it, and
     * clear() resets it to "".
     */
    private String query;
    /**
     * Set only by prepareSearchEnvironment; search takes its own eventId argument but does not
     * store it, so history, filter and attendee lookups all use this value.
     */
    private long eventId;
    /**
     * Event that currently holds the change listener; non-null means a listener is registered and
     * addChangeListener will not add another.
     */
    private Event realmEvent;
    /**
     * Holds only the pending search subscription, so clearing it cancels an outstanding debounced
     * search without touching the presenter's other disposables; it is null after detachView.
     */
    private CompositeDisposable compositeDisposableSearch = new CompositeDisposable();
    /**
     * Component ids in the same order as componentList; every local search query restricts
     * componentId to this array, and it stays empty until prepareSearchEnvironment has loaded the
     * components.
     */
    private Long[] componentIds = new Long[0];

    private final List<Component> componentList;
    /**
     * Component type ids used both in the component filter and, in this order, as the ordering
     * input to ComponentHelper.sortAndGetTrackListForGlobalSearch.
     */
    private final List<Integer> sortedTypeList;
    /**
     * Rebuilt at the end of each prepareSearchEnvironment; each successful search hands the view a
     * copy of it, not this list itself.
     */
    private final List<Track> globalTrackList;

    public GlobalSearchToolbarPresenterImpl(final EventInteractor eventInteractor,
                                            final SessionInteractor sessionInteractor,
                                            final ConnectionInteractor connectionInteractor,
                                            final AttendeeInteractor attendeeInteractor) {
        super();
        this.componentList = new ArrayList<>();
        // Arrays.asList gives a fixed-size list; it is only read, as a query array and as the
        // track sort order.
        this.sortedTypeList = Arrays.asList(2, 4, 8, 6, 14, 5, 11, 3);
        this.globalTrackList = new ArrayList<>();
        this.eventInteractor = eventInteractor;
        this.sessionInteractor = sessionInteractor;
        this.connectionInteractor = connectionInteractor;
        this.attendeeInteractor = attendeeInteractor;
    }

    @Override
    public void attachView(GlobalSearchToolbarView fragmentView, CompositeDisposable disposable) {
        // Opened here and closed in detachView, so each attach and detach pair owns exactly one
        // Realm instance.
        realm = Realm.getDefaultInstance();
        super.attachView(fragmentView, disposable);
    }

    /**
     * Only the first call registers a listener. Later calls are ignored while realmEvent is set,
     * so the re-preparation that the listener itself triggers does not stack a second listener on
     * the same event.
     */
    private synchronized void addChangeListener(Event event) {
        if (realmEvent == null) {
            realmEvent = event;

            RealmInteractorImpl.addChangeListener(event, new RealmObjectChangeListener<Event>() {
                @Override
                public void onChange(@NonNull Event event, @Nullable ObjectChangeSet changeSet) {
                    // Any change to the event object schedules a delayed rebuild of components,
                    // ids and tracks rather than rebuilding inline inside the Realm callback.
                    updateSearchEnvironment();
                }
            });
        }
    }

    /**
     * Resets realmEvent after removing listeners, so a later prepareSearchEnvironment can register
     * again.
     */
    private synchronized void removeChangeListener() {
        RealmInteractorImpl.removeAllChangeListeners(realmEvent);
        realmEvent = null;
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Listeners are removed while the Realm that owns realmEvent is still open, which is why
        // this runs before closeRealmInstance.
        removeChangeListener();
        RealmInteractorImpl.closeRealmInstance(realm);
        super.detachView(retainInstance);

        // After this, addSearchDisposable only logs an error, so a search started after detach is
        // not tracked by this container.
        if (compositeDisposableSearch != null) {
            compositeDisposableSearch.clear();
            compositeDisposableSearch = null;
        }
    }

    @Override
    public void clear() {
        super.clear();
        // search calls clear() and then setQuery(query), so this reset to "" is immediately
        // overwritten there; it sticks only when clear() is called on its own.
        setQuery("");
    }

    /**
     * Logs instead of throwing when the container is gone after detachView; the disposable is then
     * left untracked.
     */
    private synchronized void addSearchDisposable(final Disposable disposable) {
        if (compositeDisposableSearch != null) {
            compositeDisposableSearch.add(disposable);
        } else {
            Logger.error(TAG, "addSearchDisposable: ", new NullPointerException("compositeDisposableSearch is null"));
        }
    }

    /**
     * CompositeDisposable.clear disposes every held subscription but keeps the container usable,
     * unlike dispose, so later searches can still be added.
     */
    private synchronized void clearSearchDisposable() {
        if (compositeDisposableSearch != null) {
            compositeDisposableSearch.clear();
        }
    }

    @Override
    public void prepareSearchEnvironment(final long eventId) {
        this.eventId = eventId;

        // The first step runs synchronously on subscription. It looks the event up in the
        // presenter's Realm, registers the change listener and passes the event location's
        // timezone to the view. A missing event or location just skips those steps, and the chain
        // continues to load components.
        addDisposable(Completable.fromAction(() -> {
            final Event event = EventHelper.getEventFromRealm(realm, eventId);
            if (event != null) {
                addChangeListener(event);
                final EventLocation eventLocation = event.getEventLocation();
                if (eventLocation != null) {
                    view.setTimezone(eventLocation.getTimezone());
                }
            }
        }).andThen(RealmInteractorImpl.<Component>getCopyOfRealmNeededList(new OnAsyncGetter<Single<RealmResults<Component>>, Realm>() {
            @Override
            public Single<RealmResults<Component>> onGet(Realm realm) {
                // sorted types, plus hidden type 11 components and hidden type 6 attachment components
                final RealmQuery<Component> queryForSearch = eventInteractor.getComponentsQuery(realm, eventId)
                        .in("typeId", sortedTypeList.toArray(new Integer[0]))
                        .or()
                        .beginGroup()
                        .equalTo("eventId", eventId)
                        .equalTo("settings.isHidden", true)
                        .equalTo("typeId", 11)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("eventId", eventId)
                        .equalTo("settings.isHidden", true)
                        .equalTo("typeId", 6)
                        .equalTo("name", ResourceHelper.getString(R.string.attachments_title))
                        .endGroup();

                // Each or-group repeats the eventId condition, so the hidden components it adds
                // stay limited to this event; the type 6 group also needs the name to equal the
                // localized attachments title string.
                return Single.just(queryForSearch.findAll());
            }
        })).flatMapCompletable(componentList -> {
            // The array is sized first and filled in list order, so componentIds[i] is the id of
            // componentList.get(i); for example, components with ids 7, 9 and 12 give [7, 9, 12].
            componentIds = new Long[componentList.size()];
            // Copied into the shared final list, so references obtained earlier from
            // getComponentList see the new contents.
            setComponentList(componentList);
            int size = componentList.size();

            for (int i = 0; i < size; i++) {
                Component component = componentList.get(i);
                componentIds[i] = component.getId();
            }

            // Nothing asynchronous happens here; completion moves the chain on to rebuild
            // globalTrackList from the component list just stored.
            return Completable.complete();
        }).andThen(Completable.fromAction(() -> setGlobalTrackList(getComponentList(), sortedTypeList))).subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
    }

    @Subscribe
    protected synchronized void handleRemoveChangeListenerEvent(RemoveChangeListenerEvent event) {
        // Drops the event listener without closing the Realm; the next prepareSearchEnvironment
        // call registers a new one.
        Logger.debug(TAG, "handleRemoveChangeListenerEvent() called with: removeChangeListenerEvent = [" + event + "]");
        removeChangeListener();
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateItemListEvent event) {
        // List-level changes rerun the whole search with the stored query through the private
        // overload, which saves that query to history again on success.
        search(eventId, getQuery());
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateListItemEvent event) {
        // Removed items are ignored here; only surviving ones are refreshed in place through
        // view.updateItem.
        if (event.isRemoved()) {
            return;
        }
        view.updateItem(event.getObject());
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateSessionListEvent event) {
        search(eventId, getQuery());
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateSessionEvent event) {
        if (event.isRemoved()) {
            return;
        }
        view.updateItem(event.getObject());
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateAnnouncementListEvent event) {
        search(eventId, getQuery());
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateAnnouncementEvent event) {
        if (event.isRemoved()) {
            return;
        }
        view.updateItem(event.getObject());
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateAttendeeEvent event) {
        // Unlike the other single-item handlers, this one has no removed check and casts the
        // payload to GlobalSearchItem before updating the row.
        view.updateItem((GlobalSearchItem) event.getObject());
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateAttendeeListEvent event) {
        search(eventId, getQuery());
    }

    public synchronized List<Component> getComponentList() {
        // Returns the live list, not a copy; the search success handler copies globalTrackList the
        // same way before giving it to the view.
        return componentList;
    }

    private synchronized void setComponentList(List<Component> components) {
        // clear followed by addAll keeps the same list object instead of replacing the field,
        // which is why the field can be final.
        this.componentList.clear();
        this.componentList.addAll(components);
    }

    public synchronized List<Track> getGlobalTrackList() {
        return globalTrackList;
    }

    private synchronized void setGlobalTrackList(final List<Component> componentList, final List<Integer> typeList) {
        globalTrackList.clear();
        // The helper's result replaces the previous tracks entirely; this runs after
        // setComponentList in prepareSearchEnvironment, so it sees the fresh components.
        globalTrackList.addAll(ComponentHelper.sortAndGetTrackListForGlobalSearch(componentList, typeList));
    }

    private void updateSearchEnvironment() {
        // Waits 750 ms on the main thread before re-preparing, so a burst of event changes inside
        // that window only delays the rebuild. The listener stays registered, and
        // addChangeListener ignores the repeat.
        addListOperationsDisposable(
                Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .andThen(Completable.fromAction(() -> prepareSearchEnvironment(eventId)))
                        .subscribeWith(new FrameCompletableObserver()));
    }

    /**
     * The steps run in order: reset paging and list state, store the new query, then clear the
     * search container before a new subscription is added to it. When the query fails the
     * TextUtilsFrame.isNotEmpty check, the view only switches to content state and nothing is searched.
     */
    @Override
    public synchronized void search(final long eventId, final String query, final boolean isHistory) {
        Logger.debug(TAG, "search() called with: eventId = [" + eventId + "], query = [" + query + "], saveQuery = [" + isHistory + "]");
        // clear() also resets the query to "", so setQuery must follow it; swapping these two
        // lines would search and store an empty query.
        clear();
        setFirstRequestMade(false);
        setQuery(query);
        // Cancels the previous pending search before adding the new one. For example, typing "ab"
        // and then "abc" within 750 ms drops the "ab" search before its timer fires.
        clearSearchDisposable();

        if (!TextUtilsFrame.isNotEmpty(query)) {
            view.onContentState();
        } else {
            // The 750 ms timer completes on the computation scheduler, so the Single.create body
            // below and all its Realm queries run on that background thread, not the main thread.
            addSearchDisposable(
                    Completable.timer(750, TimeUnit.MILLISECONDS, Schedulers.computation())
                            .andThen(Single.create((SingleOnSubscribe<Pair<List<Track>, List<GlobalSearchItem>>>) emitter -> {
                                        // Rows accumulate in a fixed order: sessions,
                                        // announcements, items, social accounts, then regions;
                                        // attendee rows from the network are appended after all of
                                        // them.
                                        List<Track> track = new ArrayList<>();
                                        List<GlobalSearchItem> item = new ArrayList<>();

                                        // A separate Realm is needed because the presenter's
                                        // instance belongs to another thread; the finally block
                                        // closes it even when a query throws.
                                        final Realm realmInstance = Realm.getDefaultInstance();
                                        try {
                                            // Sessions match when their name or overview contains
                                            // the query, ignoring case. They are sorted by
                                            // startTime here, then passed through SessionHelper's
                                            // update and ordering steps before grouping.
                                            final List<Session> sessionList = RealmInteractorImpl.copyArrayListProperties(realmInstance, realmInstance.where(Session.class)
                                                    .in("componentId", componentIds)
                                                    .and()
                                                    .beginGroup()
                                                    .contains("name", query, Case.INSENSITIVE)
                                                    .or()
                                                    .contains("overview", query, Case.INSENSITIVE)
                                                    .endGroup()
                                                    .sort("startTime")
                                                    .findAll());

                                            if (ListUtils.isNotEmpty(sessionList)) {
                                                SessionHelper.updateSessionListFromRealm(realmInstance, sessionList);
                                                SessionHelper.orderSessionList(sessionList);

                                                // The helper returns tracks in first and rows in
                                                // second; both lists are appended to the running
                                                // totals.
                                                final Pair<List<Track>, List<GlobalSearchItem>> listPair = ComponentHelper.prepareListWithHeaderByComponentOrder(realmInstance, sessionList);
                                                track.addAll(listPair.first);
                                                item.addAll(listPair.second);
                                            }

                                            // Announcements match on title or body and are sorted
                                            // by postTime before grouping.
                                            final List<Announcement> announcementList = RealmInteractorImpl.copyArrayListProperties(realmInstance, realmInstance.where(Announcement.class)
                                                    .in("componentId", componentIds)
                                                    .and()
                                                    .beginGroup()
                                                    .contains("title", query, Case.INSENSITIVE)
                                                    .or()
                                                    .contains("body", query, Case.INSENSITIVE)
                                                    .endGroup()
                                                    .sort("postTime")
                                                    .findAll());

                                            if (ListUtils.isNotEmpty(announcementList)) {
                                                final Pair<List<Track>, List<GlobalSearchItem>> listPair = ComponentHelper.prepareListWithHeaderByComponentOrder(realmInstance, announcementList);
                                                track.addAll(listPair.first);
                                                item.addAll(listPair.second);
                                            }

                                            // Items match on name, info or overview, sorted by
                                            // orderValue, and are the only group built with the
                                            // extra true flag.
                                            final List<Item> itemList = RealmInteractorImpl.copyArrayListProperties(realmInstance, realmInstance.where(Item.class)
                                                    .in("componentId", componentIds)
                                                    .and()
                                                    .beginGroup()
                                                    .contains("name", query, Case.INSENSITIVE)
                                                    .or()
                                                    .contains("info", query, Case.INSENSITIVE)
                                                    .or()
                                                    .contains("overview", query, Case.INSENSITIVE)
                                                    .endGroup()
                                                    .sort("orderValue")
                                                    .findAll());

                                            if (ListUtils.isNotEmpty(itemList)) {
                                                final Pair<List<Track>, List<GlobalSearchItem>> listPair = ComponentHelper.prepareListWithHeaderByComponentOrder(realmInstance, itemList, true);
                                                track.addAll(listPair.first);
                                                item.addAll(listPair.second);
                                            }

                                            // An account matches when its detail contains the
                                            // query or its typeId is one of the ids AccountHelper
                                            // derives from the query text.
                                            final Integer[] typeIds = AccountHelper.getTypeIdsByTypeName(query);
                                            final List<SocialAccount> socialAccountList = RealmInteractorImpl.copyArrayListProperties(realmInstance, realmInstance.where(SocialAccount.class)
                                                    .in("componentId", componentIds)
                                                    .and()
                                                    .beginGroup()
                                                    .contains("detail", query, Case.INSENSITIVE)
                                                    .or()
                                                    .in("typeId", typeIds)
                                                    .endGroup()
                                                    .findAll());

                                            if (ListUtils.isNotEmpty(socialAccountList)) {
                                                final Pair<List<Track>, List<GlobalSearchItem>> listPair = ComponentHelper.prepareListWithHeaderByComponentOrder(realmInstance, socialAccountList);
                                                track.addAll(listPair.first);
                                                item.addAll(listPair.second);
                                            }

                                            // Regions match on name only; the single-condition
                                            // group keeps the same shape as the other queries.
                                            final List<Region> regionList = RealmInteractorImpl.copyArrayListProperties(realmInstance, realmInstance.where(Region.class)
                                                    .in("componentId", componentIds)
                                                    .and()
                                                    .beginGroup()
                                                    .contains("name", query, Case.INSENSITIVE)
                                                    .endGroup()
                                                    .findAll());

                                            if (ListUtils.isNotEmpty(regionList)) {
                                                final Pair<List<Track>, List<GlobalSearchItem>> listPair = ComponentHelper.prepareListWithHeaderByComponentOrder(realmInstance, regionList);
                                                track.addAll(listPair.first);
                                                item.addAll(listPair.second);
                                            }

                                            // An exception from any query skips this line;
                                            // Single.create then reports it to the observer as an
                                            // error, and the finally still closes the Realm.
                                            emitter.onSuccess(new Pair<>(track, item));
                                        } finally {
                                            if (realmInstance != null) {
                                                realmInstance.close();
                                            }
                                        }

                                    }
                            )).flatMap(trackItemPair -> getInitialLoadTask()
                                    .flatMap(items -> {
                                        // Attendee rows from the first network page are appended
                                        // after the local rows; only their items are kept, since
                                        // getInitialLoadTask returns no tracks.
                                        trackItemPair.second.addAll(items);
                                        return Single.just(trackItemPair);
                                    })).observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new WorkerDisposableSingleObserver<Pair<List<Track>, List<GlobalSearchItem>>>(view, true) {

                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    Logger.debug(TAG, "onStart() searchGlobal called");
                                }

                                @Override
                                public void onSuccess(final Pair<List<Track>, List<GlobalSearchItem>> pairResult) {
                                    super.onSuccess(pairResult);
                                    Logger.debug(TAG, "onSuccess() searchGlobal called with: pairResult = [" + pairResult.second.size() + "]");
                                    // History is written only after a successful search, so a
                                    // failed or cancelled search never records its query.
                                    if (isHistory) {
                                        saveSearchQuery(query);
                                    }
                                    // The view's tracks come from globalTrackList built by
                                    // prepareSearchEnvironment, not from the per-query track list
                                    // in pairResult.first.
                                    view.setTrackList(new ArrayList<>(getGlobalTrackList()));
                                    // The combined local and attendee rows go to the base class as
                                    // a new list, so later changes to pairResult do not reach it.
                                    checkAndFillMore(new ArrayList<>(pairResult.second));
                                }
                            })
            );
        }
    }

    private synchronized void queryAttendeeList(final String query,
                                                final List<Track> trackList,
                                                final List<GlobalSearchItem> itemList) {
        final Realm realmInstance = Realm.getDefaultInstance();
        try {
            // every word of the query is matched against first and last names
            final String[] qArr = query.split(" ");
            RealmQuery<Attendee> q = realmInstance.where(Attendee.class)
                    .in("componentId", componentIds)
                    .equalTo("isBanned", false)
                    .and()
                    .beginGroup();
            for (final String qq : qArr) {
                q = q.contains("user.firstName", qq, Case.INSENSITIVE)
                        .or()
                        .contains("user.lastName", qq, Case.INSENSITIVE);
            }
            q = q.endGroup();
            final Collection<Attendee> attendeeFilteredCollection = Collections2.filter(RealmInteractorImpl.copyArrayListProperties(realmInstance, q.findAll()), new Predicate<Attendee>() {
                private final String predicateQuery = query.toLowerCase(Locale.US);

                @Override
                public boolean apply(final Attendee input) {
                    if (input != null) {
                        return TextUtilsFrame.containsIgnoreCase(input.getUser().getFullName(), predicateQuery);
                    }
                    return false;
                }
            });

            final List<Attendee> attendeeList = new ArrayList<>(attendeeFilteredCollection);

            final List<Attendee> attendeeList2 = RealmInteractorImpl.copyArrayListProperties(realmInstance, realmInstance.where(Attendee.class)
                    .in("componentId", componentIds)
                    .equalTo("isBanned", false)
                    .and()
                    .beginGroup()
                    .contains("user.title", query, Case.INSENSITIVE)
                    .or()
                    .contains("user.company", query, Case.INSENSITIVE)
                    .or()
                    .contains("user.placeAddress", query, Case.INSENSITIVE)
                    .or()
                    .contains("user.bio", query, Case.INSENSITIVE)
                    .endGroup()
                    .findAll());
            if (ListUtils.isNotEmpty(attendeeList2)) {
                attendeeList.addAll(attendeeList2);
            }

            if (ListUtils.isNotEmpty(attendeeList)) {
                ListUtils.removeDuplicates(attendeeList);
                Collections.sort(attendeeList, (o1, o2) -> o1.getUser().getLastName().compareTo(o2.getUser().getLastName()));

                final Pair<List<Track>, List<GlobalSearchItem>> listPair = ComponentHelper.prepareListWithHeaderByComponentOrder(realmInstance, attendeeList);
                trackList.addAll(listPair.first);
                itemList.addAll(listPair.second);
            }
        } finally {
            if (realmInstance != null) {
                realmInstance.close();
            }
        }
    }

    /**
     * Reads the view's tracks, then uses a Realm instance from RealmInteractorImpl to resolve each
     * selected track's component.
     */
    private Single<Boolean> checkAttendeeComponentSelectionTask() {
        return Single.fromCallable(() -> view.getTrackList())
                .flatMap(trackList -> {
                    return RealmInteractorImpl.getRealmInstance()
                            .flatMap(realm -> {

                                // Returns true at the first selected track whose component has
                                // type id 3. For example, tracks [A unselected, type 3] and [B
                                // selected, type 2] give false, because A's type is never checked.
                                for (final Track track : trackList) {
                                    if (!track.isNotSelected()) {
                                        final Component component = ComponentHelper.getComponent(realm, track.getComponentId());
                                        if (component != null && 3 == component.getTypeId()) {
                                            return Single.just(true);
                                        }
                                    }
                                }

                                return Single.just(false);
                            });
                });
    }

    /**
     * synchronized guards only building the Single; the lookup inside runs later, at subscription,
     * outside the lock.
     */
    private synchronized Single<Component> fetchAttendeeComponentOfEventTask(final long eventId) {
        return Single.create(emitter -> {
            final Component attendeeComponent = AttendeeHelper.getAttendeeComponentOfEvent(eventId);
            if (attendeeComponent == null) {
                // Failing with an error instead of emitting null means every chain built on this
                // skips its next steps when the event has no such component.
                emitter.onError(new NullPointerException("couldn't fetch attendee component by eventId: " + eventId));
            } else {
                emitter.onSuccess(attendeeComponent);
            }
        });
    }

    private Single<PaginationHolder<List<Attendee>>> getFirstAttendeeListPage(final Component attendeeComponent,
                                                                              final String query) {
        // Always asks for the page identified by the component's own event id and component id,
        // filtered by the query text.
        return eventInteractor.getAttendeeListPage(false, attendeeComponent.getEventId(), attendeeComponent.getId(), query);
    }

    /**
     * When stepDynamicUrl passes the same TextUtilsFrame.isNotEmpty check used for the query, that URL is
     * fetched as the next page. Otherwise the first page is requested for the component's event
     * and id with the given query.
     */
    private Single<ArrayList<GlobalSearchItem>> fetchAttendeeListTask(final String query) {
        // fromCallable reads the base class's dynamic URL at subscription time, so each load uses
        // whatever next-page URL is current then.
        return Single.fromCallable(() -> getDynamicUrl())
                .flatMap(stepDynamicUrl -> {
                    return fetchAttendeeComponentOfEventTask(eventId)
                            .flatMap(attendeeComponent -> {
                                Logger.debug(TAG, "fetchAttendeeListTask: stepDynamicUrl: " + stepDynamicUrl);
                                // The component is looked up again on every call, so each page
                                // request uses its current event id and component id.
                                return (TextUtilsFrame.isNotEmpty(stepDynamicUrl)) ? eventInteractor.getAttendeeListPage(stepDynamicUrl, attendeeComponent.getEventId(), attendeeComponent.getId()) : getFirstAttendeeListPage(attendeeComponent, query);
                            })
                            .flatMap(pageHolder ->
                                    handlePaginationData(new PaginationHolder<>(new ArrayList<>(pageHolder.getPaginatedData()), pageHolder.getMetaJsonApi(), pageHolder.getLinkJsonApi()))
                                            .observeOn(AndroidSchedulers.mainThread()));
                });
    }

    @Override
    protected Single<ArrayList<GlobalSearchItem>> getInitialLoadTask() {
        // The fetched attendees are grouped by component order again, and only the rows are kept;
        // the track half of the pair is dropped.
        return fetchAttendeeListTask(getQuery())
                .flatMap(attendeeList -> {
                    return RealmInteractorImpl.getRealmInstance()
                            .flatMap(realm -> {

                                final Pair<List<Track>, List<GlobalSearchItem>> listPair = ComponentHelper.prepareListWithHeaderByComponentOrder(realm, attendeeList);
                                return Single.just(new ArrayList<>(listPair.second));
                            });
                }).onErrorResumeNext(throwable -> {
                    // Offline errors become an empty successful result with a snackbar, so search
                    // still shows its local rows. Any other error propagates and fails the whole
                    // search chain, so no local rows are shown either.
                    if (OfflineErrorManager.isOfflineError(throwable)) {
                        final ArrayList<GlobalSearchItem> globalSearchItemList = new ArrayList<>();
                        view.showSnackbarError(R.string.error_no_connection);

                        // The list is always empty here, so the reported attendee count is 0, the
                        // same as the non-offline branch.
                        view.setAttendeeCount(globalSearchItemList.size());
                        return Single.just(globalSearchItemList);
                    } else {
                        view.setAttendeeCount(0);
                        return Single.error(throwable);
                    }
                });
    }

    @Override
    protected Single<ArrayList<GlobalSearchItem>> getLoadMoreTask() {
        // Further attendee pages load only while a selected track belongs to a type 3 component;
        // otherwise paging is marked finished and an empty page is returned.
        return checkAttendeeComponentSelectionTask()
                .flatMap(attendeeComponentSelected -> {
                    if (attendeeComponentSelected) {
                        return fetchAttendeeListTask(getQuery());
                    }
                    setLoadMoreFinished(true);
                    return Single.just(new ArrayList<GlobalSearchItem>());
                });
    }

    public synchronized String getQuery() {
        // Shares the presenter lock with search and the bus handlers, so reads and writes of the
        // query are serialized.
        return query;
    }

    public synchronized void setQuery(final String query) {
        this.query = query;
    }

    private synchronized void search(final long eventId, final String query) {
        // Always passes true, so every rerun triggered by a bus event saves its query to history
        // on success.
        search(eventId, query, true);
    }

    @Override
    public void findItemForAction(Attendee attendee, long eventId, boolean isMe) {
        Logger.debug(TAG, "findItemForAction() called with: item = [" + attendee + "], eventId = [" + eventId + "], openUserDialog = [" + isMe + "]");
        // For the user's own entry the dialog is opened with the attendee's own id; any other
        // attendee goes through view.checkAction instead.
        if (isMe) {
            view.openUserDialog(attendee, attendee.getId());
        } else {
            view.checkAction(attendee);
        }
    }

    @Override
    public void findConnectionForDetail(Attendee attendee) {
        Logger.debug(TAG, "findConnectionForDetail() called with: item = [" + attendee + "]");
        final Connection connection = attendee.getConnection();
        // Both a missing connection and a connection without an id lead to the retry snackbar
        // rather than opening the detail screen.
        final Long connectionId = (connection != null) ? connection.getId() : null;

        if (connectionId == null) {
            view.showSnackbarError(R.string.please_try_again);
        } else {
            view.openConnectionDetail(connectionId);
        }
    }

    @Override
    public void openMeWithEdit() {
        // Inside HomeActivity the event is posted at once. Elsewhere the presenter first navigates
        // home, waits 750 ms on the main thread, and only then posts, so the post follows the
        // navigation.
        if (view.getBaseActivity() instanceof HomeActivity) {
            eventBusManager.post(new OpenMePageWithEditEvent());
        } else {
            Completable.create(emitter -> {
                view.goToHome();
                emitter.onComplete();
            })
                    .concatWith(Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                    .concatWith(Completable.create(emitter -> {
                        eventBusManager.post(new OpenMePageWithEditEvent());
                        emitter.onComplete();
                    }))
                    .subscribe(new WorkerDisposableCompletableObserver(view, true));
        }
    }

    @Override
    public void addConnection(final long userId) {
        Logger.debug(TAG, "addConnection() called with: userId = [" + userId + "]");
        // The result is handled only by the generic worker observer; nothing here updates rows,
        // which the bus events already cover.
        addDisposable(connectionInteractor.addConnection(userId)
                .subscribeWith(new WorkerDisposableSingleObserver<>(view, true)));
    }

    @Override
    public void removeConnection(final long userId) {
        Logger.debug(TAG, "removeConnection() called with: userId = [" + userId + "]");
        // Starts true, so the network branch never shows the snackbar here; only a false result
        // from the local AttendeeHelper path does.
        boolean done = true;

        final Connection connection = ConnectionHelper.getConnectionByUserId(realm, userId);
        // An existing connection in Realm means the server removal is called; otherwise
        // AttendeeHelper updates the local state with the event bus.
        if (connection != null) {
            addDisposable(connectionInteractor.removeConnection(userId)
                    .subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
        } else {
            done = AttendeeHelper.updateConnectionInteract(realm, eventBusManager, userId);
        }

        if (!done) {
            view.showSnackbarError(R.string.please_try_again);
        }
    }

    @Override
    public void contactAttendee(final long userId, final long eventId, final String message) {
        addDisposable(attendeeInteractor.contact(eventId, userId, message)
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The success snackbar is shown only on completion; errors go to the
                        // worker observer's own handling.
                        view.showSnackbar(R.string.contact_success_message);
                    }
                }));
    }

    @Override
    public void fetchMapDetail(long eventId, Region region) {
        // The callback reorders its arguments when forwarding: mapId moves after map in the call
        // to view.openMapDetail.
        MapHelper.fetchMapDetail(realm, eventId, region, new MapHelper.MapHelperCallback() {
            @Override
            public void openMapDetail(long mapId, Region region, Map map, long eventId, String searchQuery) {
                view.openMapDetail(eventId, region, map, mapId, searchQuery);
            }

            @Override
            public void onError() {
                view.showSnackbarError(R.string.please_try_again);
            }
        });
    }

    @Override
    public void executeFetchingFilterPopUpProperties(final ArrayList<Track> globalTrackList) {
        addDisposable(fetchAttendeeComponentOfEventTask(eventId)
                .flatMap(attendeeComponent -> {
                    // Every passed track is overwritten. For example, with a view count of 42, the
                    // attendee component's track gets 42 and every other track gets 0.
                    final int attendeeCount = view.getAttendeeCount();
                    final long attendeeComponentId = attendeeComponent.getId();
                    for (final Track track : globalTrackList) {
                        if (track.getComponentId() == attendeeComponentId) {
                            track.setCount(attendeeCount);
                        } else {
                            track.setCount(0);
                        }
                    }

                    // If no attendee component exists, the lookup fails before this point, so the
                    // counts stay unchanged and no filter window is shown.
                    return Single.just(attendeeComponent);
                }).subscribeWith(new WorkerDisposableSingleObserver<Component>(view, true) {
                    @Override
                    public void onSuccess(Component attendeeComponent) {
                        super.onSuccess(attendeeComponent);
                        view.showFilterWindow(globalTrackList, attendeeComponent.getId());
                    }
                }));
    }

    @Override
    public void saveSearchQuery(final String query) {
        final SearchHistory searchHistory = new SearchHistory();
        // Uses the field eventId set by prepareSearchEnvironment, not any eventId passed to
        // search.
        searchHistory.setEventId(eventId);
        searchHistory.setQuery(query);
        searchHistory.setSearchDate(DateHelper.getCurrentDate());

        // Written synchronously on the calling thread; search calls this from its success handler
        // on the main thread.
        RealmInteractorImpl.copyToRealmOrUpdateSync(searchHistory);
    }

    @Override
    public void clearSearchHistory() {
        Logger.debug(TAG, "clearSearchHistory() called");
        addDisposable(RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                // Only history rows of the current event are deleted, inside the transaction
                // RealmInteractorImpl runs; an empty result skips the cascade delete.
                final RealmResults<SearchHistory> searchHistory = realm.where(SearchHistory.class)
                        .equalTo("eventId", eventId)
                        .findAll();
                if (ListUtils.isNotEmpty(searchHistory)) {
                    RealmInteractorImpl.deleteCascade(realm, searchHistory);
                }
            }
        }).subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
    }

    @Override
    public void updateJoinStatus(long eventId, Session session, @Nullable ReminderOption reminderOption) {
        // The request asks for the opposite of the current state, so joining and leaving both go
        // through this method; a null reminder option sends a null reminder.
        final boolean joined = !SessionHelper.isJoined(session);
        final Integer reminderValue = (reminderOption != null) ? reminderOption.getValue() : null;

        addDisposable(sessionInteractor.updateJoinStatusJsonApi(eventId, session.getComponentId(), session.getId(), joined, reminderValue)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new FrameSingleObserver<Session>() {
                    @Override
                    public void onSuccess(final Session joinedSession) {
                        super.onSuccess(joinedSession);
                        // The session is reloaded from Realm before posting, and the
                        // UpdateSessionEvent handler above then refreshes that row in the view.
                        eventBusManager.post(new UpdateSessionEvent(SessionHelper.updateSessionFromRealm(session)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The joining flag is reset and the original session reposted first, so
                        // the row leaves its pending state whatever error follows.
                        session.setJoining(false);
                        eventBusManager.post(new UpdateSessionEvent(session));
                        if (e instanceof OnPurposeException) {
                            final OnPurposeException exception = (OnPurposeException) e;
                            final Object object = exception.getPayload();
                            // A Session payload is posted as a further update before the join
                            // error dialog; a ConflictedSessionHolder payload shows the conflict
                            // dialog instead.
                            if (object instanceof Session) {
                                eventBusManager.post(new UpdateSessionEvent((Session) object));
                                view.showSessionJoinErrorDialog(exception.getTitle(), exception.getMessage());
                            } else if (object instanceof ConflictedSessionHolder) {
                                view.showSessionConflictDialog(exception.getTitle(), exception.getMessage(), ((ConflictedSessionHolder) object)
                                        .getConflictedSessionList());
                            } else {
                                view.showSnackbarError(e.getMessage());
                            }
                        } else if (OfflineErrorManager.isOfflineError(e)) {
                            view.showSnackbarError(R.string.error_no_connection);
                        }
                    }
                }));
    }

    @Override
    public void setLoadMoreFinished(boolean loadMoreFinished) {
        // Forwards to the base paging flag; getLoadMoreTask sets it when no type 3 component track
        // is selected.
        setMoreDataFinished(loadMoreFinished);
    }
}
