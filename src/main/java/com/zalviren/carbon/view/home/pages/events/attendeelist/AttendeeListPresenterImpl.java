/*
 * Loads one event component's attendees page by page, arranges them with header rows, and keeps
 * the toolbar's badge filters in step with stored badge data. The initial load runs three steps in
 * sequence: a one-time fetch of the user's own attendee record whose errors are swallowed, badge
 * loading with toolbar setup and a short pause, and the first page, which falls back to a locally
 * held copy when the error is an offline one. Later pages, searches, order changes and event-bus
 * updates all use fetchAttendeeListTask. It either follows the stored dynamic URL or builds a
 * request from query, favorite flag, active filters and orderType. Results reach the view through
 * addItemList, which merges, or fillItemList, which replaces; both rebuild headers on the io
 * scheduler. Most methods that touch query, orderType or the badge listener are synchronized on
 * the presenter.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.base.AttendeeFilterHolder;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.jsonapi.AttendeeFilterJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.AttendeeFilterMeta;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.event.RemoveChangeListenerEvent;
import com.zalviren.carbon.model.event.UpdateAttendeeListEvent;
import com.zalviren.carbon.model.event.UpdateConnectionListEvent;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListPresenterImpl;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.NetworkUtil;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.FrameSingleObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AttendeeListPresenterImpl extends BasePaginatedAttendeeListPresenterImpl<Attendee, AttendeeListView> implements AttendeeListPresenter {
    /**
     * Badge refresh work is kept apart so executeBadgeListUpdate can cancel a pending refresh
     * without touching the list subscriptions.
     */
    private final CompositeDisposable badgeCompositeDisposable = new CompositeDisposable();
    /**
     * The single badge result set being listened to; null means no listener is registered.
     */
    private RealmResults<Badge> badgeRealmResults;
    /**
     * Search text used by every fetch; it stays empty until setQuery or search assigns it.
     */
    private String query = "";
    /**
     * Replaced by the component's stored order type in executeAttendeeList and by search.
     */
    private int orderType = 2;
    /**
     * Stays true until the own-attendee fetch succeeds, so that fetch is retried on each initial
     * load until it works once.
     */
    private boolean willFetchMyAttendee = true;

    public AttendeeListPresenterImpl(EventInteractor eventInteractor, AttendeeInteractor attendeeInteractor, ConnectionInteractor connectionInteractor) {
        super(eventInteractor, attendeeInteractor, connectionInteractor);
    }

    @Override
    public void executeAttendeeList(long componentId) {
        // The stored order for this component replaces the current one before the base class
        // handles the request.
        orderType = AttendeeHelper.getOrderType(componentId);

        super.executeAttendeeList(componentId);
    }

    @Override
    protected Single<ArrayList<Attendee>> getInitialLoadTask() {
        // Only a prepareFilterTask failure aborts this chain before the fetch; pageOpeningTask
        // always completes.
        return pageOpeningTask(component)
                .andThen(prepareFilterTask(component))
                .andThen(fetchAttendeeListTask(component, query, orderType).onErrorResumeNext(throwable -> {
                    // For errors OfflineErrorManager.isOfflineError accepts, the no-connection snackbar shows
                    // and getHolderAttendeesCopy for this componentId is returned instead. Other
                    // throwables take the Single.error branch.
                    if (OfflineErrorManager.isOfflineError(throwable)) {
                        view.showSnackbarError(R.string.error_no_connection);

                        return eventInteractor.getHolderAttendeesCopy(realm, 1, componentId);
                    }
                    return Single.error(throwable);
                }));
    }

    @Override
    protected Single<ArrayList<Attendee>> getLoadMoreTask() {
        // Unlike the initial load there is no badge setup and no offline fallback here, so fetch
        // errors reach the subscriber.
        return fetchAttendeeListTask(component, query, orderType);
    }

    @Override
    public synchronized void addItemList(ArrayList<Attendee> list) {
        // list must be non-null because its size is read before any work starts.
        Logger.debug(TAG, "addItemList() called with: list.size = [" + list.size() + "]");

        // drop the header rows before merging the new page in
        addDisposable(Single
                .fromCallable(() -> view.getWholeItemList())
                .toObservable()
                .flatMapIterable(wholeItemList -> wholeItemList)
                .filter(attendee -> attendee.getListItemType() != 1)
                .toList()
                .flatMap(list1 -> {
                    // The new page is appended after the existing non-header items, then
                    // ListUtils.removeDuplicates runs on the merged list.
                    list1.addAll(list);
                    ListUtils.removeDuplicates(list1);
                    return Single.just(list1);
                })
                .flatMap(combinedList -> {
                    Logger.debug(TAG, "addItemList: combinedList: " + combinedList.size());
                    // Headers are rebuilt from the merged list with the current orderType, so the
                    // header rows filtered out above are not duplicated.
                    return Single.just(AttendeeHelper.getAttendeeListWithHeader(componentId, combinedList, orderType, false, shouldMyselfExist(), view.isHeaderSelectionActive()));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MergeListObserver()));
    }

    @Override
    public synchronized void fillItemList(ArrayList<Attendee> list) {
        Logger.debug(TAG, "fillItemList() called with: list.size = [" + list.size() + "]");

        // Replaces the view's list: the given page is not merged with existing rows, only wrapped
        // with headers.
        addDisposable(Single
                .fromCallable(() -> AttendeeHelper.getAttendeeListWithHeader(componentId, list, orderType, false, shouldMyselfExist(), view.isHeaderSelectionActive()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MergeListObserver()));
    }

    /**
     * query and orderType are parameters so callers choose the values; the result is delivered on
     * the main thread.
     */
    private Single<ArrayList<Attendee>> fetchAttendeeListTask(Component component, String query, int orderType) {
        return Single
                .fromCallable(this::getDynamicUrl)
                .flatMap(stepDynamicUrl -> {
                    Logger.debug(TAG, "fetchAttendeeListTask: stepDynamicUrl: " + stepDynamicUrl);

                    // When TextUtilsFrame.isNotEmpty accepts the URL from getDynamicUrl, that URL is
                    // fetched as is. Otherwise the request is built from query, favorite flag,
                    // active filters and orderType.
                    if (TextUtilsFrame.isNotEmpty(stepDynamicUrl)) {
                        return eventInteractor.getAttendeeListPage(stepDynamicUrl, component.getEventId(), component.getId());
                    } else {
                        return Single
                                .fromCallable(() -> ((AttendeeListView) view).getLastActiveFilterList())
                                .flatMap(lastActiveFilterList -> {
                                    // The favorite flag is read when the request is built, not
                                    // when the task is created.
                                    final boolean favoriteEnabled = view.isFavoriteEnabled();

                                    Logger.debug(TAG, "fetchAttendeeListTask: lastActiveFilterList: " + lastActiveFilterList + ", isFavoriteEnabled: " + favoriteEnabled);

                                    return eventInteractor.getAttendeeListPage(true, component.getEventId(), component.getId(), query, favoriteEnabled, lastActiveFilterList, orderType);
                                });
                    }
                })
                .flatMap((PaginationHolder dataHolder) -> handlePaginationData(dataHolder))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns true when there is no component or no stored own attendee; otherwise the view
     * decides whether the user's row is present.
     */
    private synchronized boolean shouldMyselfExist() {
        if (component != null) {
            final Attendee attendee = AttendeeHelper.getMyEventAttendee(component.getEventId());
            if (attendee != null) {
                return view.checkMyselfExists(attendee);
            }
        }
        return true;
    }

    @Override
    public void detachView(boolean retainInstance) {
        // The badge listener is removed before the base detach, so later badge changes no longer
        // schedule filter refreshes for a detached view.
        removeChangeListener();
        super.detachView(retainInstance);
    }

    private void addBadgeCompositeDisposable(Disposable disposable) {
        badgeCompositeDisposable.add(disposable);
    }

    private void clearBadgeCompositeDisposable() {
        badgeCompositeDisposable.clear();
    }

    @Override
    public synchronized void setQuery(String query) {
        Logger.debug(TAG, "setQuery() called with: query = [" + query + "]");

        this.query = query;
    }

    @Override
    public void attachView(AttendeeListView attendeeListView, CompositeDisposable viewDisposable) {
        super.attachView(attendeeListView, viewDisposable);
        // The badge composite is passed to addDisposable so it is disposed together with the
        // presenter's other subscriptions.
        addDisposable(badgeCompositeDisposable);
    }

    @Subscribe
    public synchronized void handleRemoveChangeListenerEvent(RemoveChangeListenerEvent removeChangeListenerEvent) {
        removeChangeListener();
    }

    private synchronized void addChangeListener(RealmResults<Badge> badgeRealmResults) {
        // Only the first result set is accepted; later ones are ignored until removeChangeListener
        // resets the field to null.
        if (this.badgeRealmResults == null) {
            this.badgeRealmResults = badgeRealmResults;

            // Every badge change schedules a delayed filter refresh rather than updating at once.
            this.badgeRealmResults.addChangeListener(badges -> {
                executeBadgeListUpdate();
            });
        }
    }

    private synchronized void removeChangeListener() {
        RealmInteractorImpl.removeAllChangeListeners(badgeRealmResults);
        // Nulling the field lets the next prepareFilterTask register a listener again.
        badgeRealmResults = null;
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateAttendeeListEvent updateAttendeeListEvent) {
        Logger.debug(TAG, "handleUpdate() called with: updateAttendeeListEvent = [" + updateAttendeeListEvent + "]");

        // Only list updates whose parent id matches this component trigger a reload; connection
        // updates below always do.
        if (componentId == updateAttendeeListEvent.getParentId()) {
            executeAttendeeListUpdate();
        }
    }

    @Subscribe
    protected synchronized void handleUpdate(UpdateConnectionListEvent updateConnectionListEvent) {
        Logger.debug(TAG, "handleUpdate() called with: updateConnectionListEvent = [" + updateConnectionListEvent + "]");

        executeAttendeeListUpdate();
    }

    private synchronized void executeAttendeeListUpdate() {
        // In-flight list fetches are cancelled first, so an older result cannot fill the list
        // after this reload.
        clearListOperationsDisposable();

        Logger.debug(TAG, "executeAttendeeListUpdate() called");
        // Resetting the dynamic URL and the finished flag makes paging start over instead of
        // continuing from the previous state.
        setDynamicUrl("");
        setMoreDataFinished(false);
        addListOperationsDisposable(fetchAttendeeListTask(component, query, orderType)
                .subscribeWith(new FrameSingleObserver<ArrayList<Attendee>>() {
                    @Override
                    public void onSuccess(ArrayList<Attendee> attendees) {
                        super.onSuccess(attendees);
                        // The reloaded page replaces the whole list instead of being appended.
                        fillItemList(attendees);
                    }
                }));
    }

    /**
     * Errors are logged and turned into completion, so a failed own-attendee fetch never blocks
     * the page. The flag then stays true and the next initial load tries again; after a success it
     * is set to false and later loads skip the call.
     */
    private Completable pageOpeningTask(Component component) {
        return Single
                .fromCallable(this::willFetchMyAttendee)
                .flatMapCompletable(willFetchMyAttendee -> {
                    // With no component nothing is fetched and the flag is left unchanged.
                    if (willFetchMyAttendee && component != null) {
                        return eventInteractor.getMyAttendee(component.getEventId(), component.getId())
                                .ignoreElement()
                                .andThen(Completable.fromAction(() -> setWillFetchMyAttendee(false)));
                    }
                    return Completable.complete();
                })
                .onErrorResumeNext(throwable -> {
                    Logger.error(TAG, "pageOpeningTask: ", throwable);
                    return Completable.complete();
                });
    }

    public synchronized boolean willFetchMyAttendee() {
        return willFetchMyAttendee;
    }

    public synchronized void setWillFetchMyAttendee(boolean willFetchMyAttendee) {
        this.willFetchMyAttendee = willFetchMyAttendee;
    }

    private Completable prepareFilterTask(Component component) {
        // The loaded badges feed both the change listener and a copy used for the toolbar.
        return eventInteractor.getEventBadges(realm, component.getEventId())
                .flatMap(badges -> {
                    Logger.debug(TAG, "attendeeListCheck event badges has come");

                    addChangeListener(badges);
                    return Single.just(RealmInteractorImpl.copyArrayListProperties(realm, badges));
                })
                .flatMapCompletable((ArrayList<Badge> filterList) -> {
                    ((AttendeeListView) view).setupToolbar(component.getName(), filterList, true);

                    return Completable.complete();
                })
                .concatWith(Completable.timer(500, TimeUnit.MILLISECONDS, Schedulers.io()));
    }

    private synchronized void executeBadgeListUpdate() {
        // Clearing the pending refresh debounces bursts: three badge changes 100 ms apart cancel
        // the first two timers, leaving one reload 750 ms after the last change.
        clearBadgeCompositeDisposable();

        // With no component the previous refresh is still cancelled but nothing new is scheduled.
        if (component != null) {
            final long eventId = component.getEventId();
            // The title is captured now, so the filter is rebuilt with the name current at
            // scheduling time.
            final String title = component.getName();

            addBadgeCompositeDisposable(Completable
                    .timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .andThen(eventInteractor.getEventBadges(realm, eventId))
                    .flatMap(badges -> Single.just(RealmInteractorImpl.copyArrayListProperties(realm, badges)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new FrameSingleObserver<ArrayList<Badge>>() {
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            Logger.error(AttendeeListPresenterImpl.this.TAG, "onError: ", throwable);
                        }

                        @Override
                        public void onSuccess(ArrayList<Badge> badgeList) {
                            super.onSuccess(badgeList);

                            ((AttendeeListView) AttendeeListPresenterImpl.this.view).setUpFilter(title, badgeList);
                        }
                    }));
        }
    }

    @Override
    public void executeFetchingFilterPopUpProperties(String title, ArrayList<Badge> badgeList) {
        // The counted filter data is delivered on the main thread, where the window opens or the
        // retry snackbar shows.
        addDisposable(fetchFilterPopUpPropertiesTask(badgeList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<AttendeeFilterHolder>(view, false) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ((AttendeeListView) AttendeeListPresenterImpl.this.view).showSnackbarError(R.string.please_try_again);
                    }

                    @Override
                    public void onSuccess(AttendeeFilterHolder attendeeFilterHolder) {
                        super.onSuccess(attendeeFilterHolder);

                        ((AttendeeListView) AttendeeListPresenterImpl.this.view).showFilterWindow(title, attendeeFilterHolder);
                    }
                }));
    }

    /**
     * The badges passed in are the ones whose counts are reset and recomputed.
     */
    private Single<AttendeeFilterHolder> fetchFilterPopUpPropertiesTask(List<Badge> badgeList) {
        return Single
                .fromCallable(() -> {
                    if (component != null) {
                        return component.getEventId();
                    } else {
                        // -1 is passed to the interactor when there is no component.
                        return -1L;
                    }
                })
                .flatMap(attendeeInteractor::getAttendeeComponentFilterList)
                .flatMap(jsonApi -> {
                    final AttendeeFilterMeta meta = MoshiHelper.getObjectFromJsonBuffer(jsonApi.getMeta(), AttendeeFilterMeta.class);
                    // A missing or unreadable meta block gives a favorite count of 0.
                    final int favoriteCount = meta != null ? meta.getFavoriteCount() : 0;

                    int noTrackCount = 0;
                    int totalCount = 0;

                    // totalCount sums every filter's count, and noTrackCount takes the last filter
                    // listing -1. For filters with counts 3 for ids [5], 2 for [-1] and 4 for [5,
                    // 7], total is 9 and noTrack is 2.
                    for (final AttendeeFilterJsonApi filter : jsonApi) {
                        final int count = filter.getCount();

                        if (filter.getFilteredBadgeIdList().contains(-1L)) {
                            noTrackCount = count;
                        }

                        totalCount += count;
                    }

                    // The new list holds the same Badge objects, so setCount below also changes
                    // the caller's badges.
                    final ArrayList<Badge> updatedBadgeList = new ArrayList<>(badgeList);

                    // A badge sums the counts of every filter listing its id; with the example
                    // above, badge 5 gets 3 + 4 = 7 and badge 7 gets 4.
                    for (final Badge badge : updatedBadgeList) {
                        badge.setCount(0);

                        // no-track badges take the count of the filter keyed by -1
                        if (badge.isNoTrack()) {
                            badge.setCount(noTrackCount);
                            continue;
                        }

                        for (final AttendeeFilterJsonApi filter : jsonApi) {
                            final int count = filter.getCount();

                            if (filter.getFilteredBadgeIdList().contains(badge.getId())) {
                                badge.setCount(badge.getCount() + count);
                            }
                        }
                    }

                    return Single.just(new AttendeeFilterHolder(jsonApi, updatedBadgeList, favoriteCount, noTrackCount, totalCount));
                });
    }

    @Override
    public synchronized void search(String query) {
        // The order comes from the store, so it matches whatever updateOrder last saved for this
        // component.
        search(query, AttendeeHelper.getOrderType(componentId));
    }

    @Override
    public void updateOrder(ArrayList<Attendee> itemList, int orderType) {
        // The order is saved before searching, so a later search(query) picks it up.
        addDisposable(Completable
                .create(emitter -> {
                    AttendeeHelper.setOrderType(orderType, componentId);

                    emitter.onComplete();
                })
                .subscribeWith(new FrameCompletableObserver() {
                    @Override
                    public void onComplete() {
                        super.onComplete();

                        // The saved query is reused. If the device is offline, search returns
                        // early, so the order is saved but the orderType field is not updated.
                        search(query, orderType);
                    }
                }));
    }

    @Override
    public synchronized void search(String query, int orderType) {
        // When NetworkUtil.isConnected is false, the snackbar shows and query, order and list stay as they
        // were.
        if (!NetworkUtil.isConnected()) {
            view.showSnackbarError(R.string.error_no_connection);
            return;
        }

        // The fields change only after the connectivity check passes.
        this.query = query;
        this.orderType = orderType;

        // Without a component the new query and order are kept, but nothing is cleared or fetched.
        if (component != null) {
            clear();

            addDisposable(fetchAttendeeListTask(component, query, orderType)
                    .subscribeWith(new ItemListPageObserver(true)));
        }
    }
}
