package com.zalviren.carbon.provider.network.interactor.event;
import androidx.annotation.Nullable;

import com.zalviren.carbon.AnnouncementListQuery;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Question;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.AttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ItemJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MidiEventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.jsonapi.SessionJsonApi;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.event.EventLoadingEvent;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.provider.helper.ChatHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.provider.network.service.AnnouncementGraphQlService;
import com.zalviren.carbon.provider.network.service.EventService;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.Sort;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Loads events and their components, keeps the real-time change listeners and badge updates,
// and builds the JSON API requests and Realm queries behind events.
public class EventInteractorImpl implements EventInteractor {

    protected static final int ADD_CHANGE_LISTENER_DELAY = 2;
    protected static final int LOAD_EVENT_DELAY = 500;
    /**
     * Static, so every instance posts to the same bus.
     */
    private static final EventBusManager EVENT_BUS_MANAGER = BasePresenterImpl.getEventBusManager();
    private final RealmInteractor realmInteractor;
    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    protected final String TAG = getClass().getSimpleName();
    private final DatabaseReference databaseReferenceRoot;
    private final Single<EventService> eventServiceSingle;
    private final Single<AnnouncementGraphQlService> announcementGraphQlServiceSingle;
    private CompositeDisposable compositeDisposableEventDependentUpdate;
    private final AttendeeHolderInteractor attendeeHolderInteractor;
    private final SessionManager sessionManager;
    /**
     * Event ids being watched, grouped by entity class. It is read and written only from
     * synchronized methods.
     */
    private final HashMap<Class<?>, Set<Long>> watchingEventIds;
    private CompositeDisposable compositeDisposableGlobalUpdate;
    private final CarbonReviewManager carbonReviewManager;
    private final CarbonTelemetryListener telemetry;

    public EventInteractorImpl(SessionManager sessionManager, RealmInteractor realmInteractor, Single<EventService> eventServiceSingle, RealTimeManager realTimeManager, CarbonReviewManager carbonReviewManager, CarbonTelemetryListener telemetry, AttendeeHolderInteractor attendeeHolderInteractor, Single<AnnouncementGraphQlService> announcementGraphQlServiceSingle) {
        this(sessionManager, realmInteractor, eventServiceSingle, realTimeManager, carbonReviewManager, telemetry, attendeeHolderInteractor, announcementGraphQlServiceSingle, false);
    }

    /**
     * Does nothing when the container is null, which is the state after the matching clear method.
     * Any exception is logged and not rethrown, so callers never see a failure here.
     */
    private synchronized void addDisposable(CompositeDisposable compositeDisposable, Disposable disposable) {
        try {
            if (compositeDisposable != null) {
                compositeDisposable.b(disposable);
            }
        } catch (Exception e) {
            Logger.error(TAG, "addDisposable: ", e);
        }
    }

    private synchronized void addDisposableEventDependent(Disposable disposable) {
        addDisposable(compositeDisposableEventDependentUpdate, disposable);
    }

    private synchronized void addDisposableGlobalUpdate(Disposable disposable) {
        addDisposable(compositeDisposableGlobalUpdate, disposable);
    }

    /**
     * Builds the reference, attaches the listeners, then runs the attached-callback. Errors are
     * turned into the result of onEventDependentListenersError. On completion the Single emits
     * TRUE.
     */
    private synchronized Single<Boolean> addEventDependentChangeListenersAsync(long eventId, boolean hardRefresh) {
        return Single.create(emitter -> createEventDependentReference(eventId, emitter))
                .flatMap(reference -> attachEventDependentListeners(hardRefresh, eventId, reference))
                .flatMapCompletable(reference -> onEventDependentListenersAttached(eventId, hardRefresh, reference))
                .onErrorResumeNext(throwable -> onEventDependentListenersError(throwable))
                .t(Schedulers.a())
                .p(Schedulers.a())
                .toSingleDefault(Boolean.TRUE);
    }

    /**
     * Listens under the "event" node. A created-event change reloads the whole event list, while a
     * changed event reloads only its detail.
     */
    private synchronized void addGlobalChangeListeners() {
        Logger.log(TAG, "addGlobalChangeListeners() called");
        DatabaseReference reference = getDatabaseReferenceRoot().child("event");
        RealTimeManager.setUserBoardToLocal(reference,
                ChatHelper.getNowForChat() + 1,
                getUser().getId());
        addDisposableGlobalUpdate(RealTimeManager.addItemChangeListenersCompletable(
                reference,
                Event.class,
                new OnAsyncGetter<Completable, RealTime>() {
                    @Override
                    public Completable onGet(RealTime snapshot) {
                        return getEvents().r();
                    }
                },
                new OnAsyncGetter<Completable, RealTime>() {
                    // Reloads only events already stored in Realm. Changes to events that were
                    // never loaded are ignored.
                    @Override
                    public Completable onGet(RealTime snapshot) {
                        // if it is already loaded then reload it, otherwise do nothing
                        return Single.<Boolean>create(emitter -> {
                            // The Realm is closed before the chain continues, so only the boolean
                            // leaves this block.
                            try (Realm realm = Realm.getDefaultInstance()) {
                                emitter.onSuccess(RealmInteractorImpl.getRealmObjectById(realm, Event.class, snapshot.getId()) != null);
                            }
                        }).flatMapCompletable(aBoolean -> aBoolean
                                ? getEventDetail(snapshot.getId()).r()
                                : Completable.f());
                    }
                },
                getUser(), false)
                .toSingleDefault(Boolean.TRUE)
                .r()
                .onErrorResumeNext(throwable -> onGlobalChangeListenersError(throwable))
                .t(Schedulers.a())
                .p(Schedulers.a())
                .subscribeWith(new FrameCompletableObserver()));
    }

    private Completable deleteDeprecatedEvents() {
        return Single.create(emitter -> emitDeprecatedEvents(emitter)).flatMapCompletable(Completable::o);
    }

    /**
     * The whole update runs in a single transaction, and only when a RealmMyEvents object already
     * exists. The contains check keeps an event from being listed twice.
     */
    private void addMyEvents(Event event) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(realm2 -> {
                RealmMyEvents myEvents = RealmInteractorImpl.getLastObject(realm2, RealmMyEvents.class);
                if (myEvents != null) {
                    List<Event> eventList = myEvents.getEvents();
                    if (eventList == null) {
                        eventList = new RealmList<>();
                    }
                    if (!eventList.contains(event)) {
                        eventList.add(event);
                    }
                }
            });
        }
    }

    /**
     * fromCallable defers shouldWatch until subscription. The watch decision is therefore made
     * when the list is run, not when it is built.
     */
    private synchronized <T> void addSingleList(List<Single<Boolean>> singleList, long eventId,
                                                Class<T> clazz, Completable completable) {
        singleList.add(Single.fromCallable(() -> shouldWatch(eventId, clazz))
                .flatMap(b -> watchEventId(completable, eventId, clazz, b)));
    }

    /**
     * Clearing and then disposing leaves the container unusable, since RxJava disposes anything
     * added to a disposed CompositeDisposable. The callers therefore null their field afterwards.
     */
    private synchronized void clearDisposable(CompositeDisposable compositeDisposable) {
        try {
            if (compositeDisposable != null) {
                compositeDisposable.clear();
                compositeDisposable.dispose();
            }
        } catch (Exception e) {
            Logger.error(TAG, "clearDisposable: ", e);
        }
    }

    /**
     * Once the field is null, addDisposableEventDependent does nothing until a new container is
     * assigned.
     */
    private synchronized void clearDisposableEventDependent() {
        clearDisposable(compositeDisposableEventDependentUpdate);
        compositeDisposableEventDependentUpdate = null;
    }

    private synchronized void clearDisposableGlobalUpdate() {
        clearDisposable(compositeDisposableGlobalUpdate);
        compositeDisposableGlobalUpdate = null;
    }

    /**
     * Removes the id from every class's set but keeps the class keys. clearEventIds drops the keys
     * as well.
     */
    private synchronized void clearEventId(long eventId) {
        for (Class<?> clazz : watchingEventIds.keySet()) {
            Set<Long> watchingEventIdsForClass = watchingEventIds.get(clazz);
            if (watchingEventIdsForClass == null) {
                watchingEventIdsForClass = new HashSet<>();
            }
            watchingEventIdsForClass.remove(eventId);
        }
    }

    private synchronized void clearEventIds() {
        watchingEventIds.clear();
    }

    /**
     * Overload that uses RealTime as the snapshot type.
     */
    private synchronized Single<Boolean> doBadgeUpdate(
            DatabaseReference reference, String eventDependentBadgeNode, OnAsyncGetter<Completable, RealTime> onAsyncGetterExtraChange) {
        return doBadgeUpdate(reference, eventDependentBadgeNode, RealTime.class, onAsyncGetterExtraChange);
    }

    /**
     * The old event is read before it is removed, because removal would otherwise lose its inside
     * flag. The bus event is posted with it even when it is null. After the reload, the flag is
     * restored and the event is written back; any failure in the chain goes to onHardRefreshError.
     */
    private Single<Boolean> doHardRefresh(long eventId, OnAsyncSetter<EventProgress> onAsyncSetterExtraInfo) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event oldEvent = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
            postBusEvent(new EventLoadingEvent(oldEvent));
            return removeEventCompletely(eventId)
                    .andThen(loadEventCompletely(eventId, true, onAsyncSetterExtraInfo))
                    .flatMapCompletable(event -> {
                        if (oldEvent != null && oldEvent.isInside()) {
                            event.setInside(true);
                            return RealmInteractorImpl.copyToRealmOrUpdateAsync(event).r();
                        }
                        return Completable.f();
                    })
                    .toSingleDefault(Boolean.TRUE)
                    .onErrorResumeNext(throwable -> onHardRefreshError(throwable));
        }
    }

    private synchronized Single<Boolean> executeBadgeUpdate(DatabaseReference reference, String eventDependentBadgeNode) {
        return executeBadgeUpdate(reference, eventDependentBadgeNode, null);
    }

    /**
     * Picks the loader by component type id, and types 6, 8 and 14 share the item loader. Type 7
     * only stores the wall data and passes the component through unchanged. Unlisted types are
     * logged and returned as they came in, so one unknown type never fails the whole load.
     */
    private synchronized Single<Component> executeFetchingComponent(Event event, Component component) {
        final long eventId = event.getId();
        final int typeId = component.getTypeId();
        long componentId = component.getId();

        switch (typeId) {
            case 1:
                return getEventOverview(event)
                        .map(new ComponentDescriptionApplier(component));
            case 2:
                return loadSessionComponentCompletely(eventId, componentId)
                        .map(new ComponentSessionsApplier(component));
            case 3:
                return getMyAttendee(eventId, componentId)
                        .map(new ComponentAttendeeApplier(component));
            case 4:
                return getAnnouncements(eventId, componentId)
                        .map(new ComponentAnnouncementsApplier(component));
            case 5:
                return getSocialAccounts(eventId, componentId)
                        .map(new ComponentSocialAccountsApplier(component));
            case 6:
            case 8:
            case 14:
                return loadItemComponentCompletely(eventId, componentId)
                        .map(new ComponentItemsApplier(component));
            case 7:
                return getUserSpecificForWall(eventId, componentId)
                        .toSingleDefault(component);
            case 9:
                return getWebItem(eventId, componentId)
                        .map(new ComponentWebItemsApplier(component));
            case 10:
                return getMaps(eventId, componentId)
                        .map(new ComponentMapsApplier(component));
            case 11:
                return getRegions(eventId, componentId)
                        .map(new ComponentRegionsApplier(component));
            case 13:
                return getQrItem(eventId, componentId)
                        .map(new ComponentQrItemApplier(component));
            case 15:
                return getLiveStream(eventId, componentId)
                        .map(new ComponentLiveStreamsApplier(component));
            default:
                Logger.log(TAG, "loadEventCompletely: componentType was not fetched: "
                        + "componentType: " + typeId
                        + " componentId: " + componentId);
                return Single.just(component);
        }
    }

    private Single<List<Item>> fetchAndPrepareItems(long eventId, long componentId) {
        return fetchAndPrepareItems(eventId, componentId, 0);
    }

    private Single<List<Session>> fetchAndPrepareSessions(long eventId, long componentId) {
        return fetchAndPrepareSessions(eventId, componentId, 0);
    }

    /**
     * Filters a {@link RealmQuery} to the specified {@link Component} IDs.
     *
     * @param components The list of {@link Component}s to filter for.
     * @param query      The {@link RealmQuery} to be filtered.
     * @param <T>        The type of objects in the {@link RealmQuery}.
     * @return The filtered {@link RealmQuery}.
     */
    private synchronized <T> RealmQuery<T> filterByComponentId(List<Component> components, RealmQuery<T> query) {
        // Builds an OR chain over the component ids. For example, ids 4 and 7 give componentId ==
        // 4 OR componentId == 7, and or() is never added after the last element. Null entries are
        // skipped. The query passed in is changed in place and returned.
        if (ListUtils.isNotEmpty(components)) {
            int componentSize = components.size();
            for (int componentIndex = 0; componentIndex < componentSize; ++componentIndex) {
                Component component = components.get(componentIndex);
                if ((component != null)) {
                    query.equalTo("componentId", component.getId());
                    if (componentIndex != componentSize - 1) {
                        query.or();
                    }
                }
            }
        } else {
            // A null or empty list filters on -1, so only rows whose componentId is -1 match
            // rather than every row.
            query.equalTo("componentId", -1);
        }
        return query;
    }

    /**
     * %1$s is the event id and %2$s the component id. For example, V3_SESSIONS with 12 and 34
     * gives v3/events/12/components/34/sessions.
     */
    private static final String V3_COMPONENTS = "v3/events/%1$s/components";
    private static final String V3_COMPONENTS_ID = "v3/events/%1$s/components/%2$s";
    private static final String V3_SESSIONS = "v3/events/%1$s/components/%2$s/sessions";
    private static final String V3_ITEMS = "v3/events/%1$s/components/%2$s/items";
    private static final String V3_ATTENDEES = "v3/events/%1$s/attendees";
    private static final String V3_POST = "v3/events/%1$s/components/%2$s/posts";
    private static final String V3_EVENTS = "v3/events";
    private static final String V3_EVENTS_ID = "v3/events/%1$s";

    /**
     * Retrieves the announcements from the GraphQL API via {@link AnnouncementGraphQlService}.
     *
     * @return a {@link Single} of the {@link AnnouncementListQuery.Node}s.
     */
    private Single<List<AnnouncementListQuery.Node>> getAnnouncementListGraphQl(long eventId) {
        return announcementGraphQlServiceSingle.flatMap(announcementGraphQlService -> announcementGraphQlService.getAnnouncementList(38837))
                .flatMap(nodes -> toAnnouncementNodes(nodes));
    }

    /**
     * Requests a page of attendees from the JSON API.
     */
    private Single<CarbonArrayDocument<AttendeeJsonApi>> getAttendeeListJsonApi(String path, long eventId, String url, boolean filterKiosk,
                                                                                @Nullable List<Badge> badgeFilter, int limit) {
        return eventServiceSingle.flatMap(eventService -> requestAttendeeList(eventId, path, url, filterKiosk, badgeFilter, limit, eventService));
    }

    private Single<RealmQuery<Event>> getCommunityQuery(Realm realm) {
        return getEventQueryByGatheringType(realm, "community");
    }

    private <T extends RealmModel> RealmQuery<T> getComponentItemsQuery(Class<T> componentItemClass, Realm realm, long componentId) {
        return realm.where(componentItemClass).equalTo("componentId", componentId);
    }

    /**
     * Because eventLocations is a list, a link condition holds when any one location matches. An
     * event with one finished and one later location can therefore satisfy both this query and the
     * past query. Events without locations or end times satisfy neither, because of the filter
     * underneath.
     */
    private Single<RealmQuery<Event>> getCurrentAndUpcomingEventQuery(Realm realm) {
        return getEventLocationEndTimeQuery(realm).flatMap(eventQuery -> Single.just(
                eventQuery.greaterThanOrEqualTo("eventLocations.endTime", DateHelper.now("Etc/UTC"))));
    }

    private DatabaseReference getDatabaseReferenceEventDependentEventId(long eventId) {
        return getDatabaseReferenceEventDependentEventId(eventId, "");
    }

    private DatabaseReference getDatabaseReferenceEventDependentEventIdBadge(long eventId) {
        return getDatabaseReferenceEventDependentEventIdBadge(eventId, "");
    }

    private DatabaseReference getDatabaseReferenceRoot() {
        return databaseReferenceRoot;
    }

    private DatabaseReference getDatabaseReferenceUserDependent() {
        return getDatabaseReferenceUserDependent("");
    }

    /**
     * For event 42 this is event_dependent/42/hard_refresh under the given reference.
     */
    private DatabaseReference getEventDependentHardRefreshReference(DatabaseReference databaseReference,
                                                                    long eventId) {
        return databaseReference.child("event_dependent")
                .child(String.valueOf(eventId))
                .child("hard_refresh");
    }

    /**
     * Only offline errors fall back to the stored event, and only when one exists. Every other
     * error propagates. onEventDetailLoaded runs for both fetched and stored events.
     */
    @Deprecated
    private Single<Event> getEventDetailOld(long eventId) {
        return eventServiceSingle.flatMap(service -> {
            return service.getEventDetail(eventId).I();
        })
                .flatMap(eventDocument -> RealmInteractorImpl.copyToRealmOrUpdateAsync(EventHelper.updateEventDetailFromRealm(eventDocument.getEvent())))
                .onErrorResumeNext(throwable -> { // to return existing event from database
                    if (OfflineErrorManager.isOfflineError(throwable)) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            Event existingEvent = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
                            if (existingEvent != null) {
                                return Single.just(existingEvent);
                            }
                        }
                    }
                    return Single.error(throwable);
                })
                .flatMap(event -> onEventDetailLoaded(event));
    }

    private Single<CarbonArrayDocument<MidiEventJsonApi>> getEventListJsonApiPage(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getEventListJsonApi(url).I());
    }

    private Single<RealmQuery<Event>> getEventLocationEndTimeQuery(Realm realm) {
        return getEventQuery(realm).flatMap(eventQuery -> Single.just(
                eventQuery.isNotEmpty("eventLocations")
                        .isNotNull("eventLocations.endTime")));
    }

    private Single<RealmQuery<Event>> getEventQuery(Realm realm) {
        return getEventQueryByGatheringType(realm, "event");
    }

    /**
     * The query is built when the Single is subscribed. The realm passed in must still be open at
     * that point and used on its own thread.
     */
    private Single<RealmQuery<Event>> getEventQueryByGatheringType(Realm realm, String gatheringType) {
        return Single.create(emitter -> emitter.onSuccess(
                realm.where(Event.class)
                        .equalTo("gatheringType", gatheringType)));
    }

    private Single<CarbonArrayDocument<ItemJsonApi>> getItemListJsonApiPage(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getItemListJsonApi(url).I());
    }

    private Single<CarbonArrayDocument<MidiEventJsonApi>> getMyEventListJsonApiPage(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getMyEventListJsonApi(url).I());
    }

    /**
     * Strictly before now in UTC, the complement of the current-and-upcoming bound. Only events
     * that pass the location and end-time filter are considered.
     */
    private Single<RealmQuery<Event>> getPastEventQuery(Realm realm) {
        return getEventLocationEndTimeQuery(realm).flatMap(eventQuery -> Single.just(
                eventQuery.lessThan("eventLocations.endTime",
                        DateHelper.now("Etc/UTC"))));
    }

    /**
     * A positive sessionId takes precedence over liveStreamId. Null or non-positive ids count as
     * absent, and with neither present the qa_item path is used. For event 1, component 2 and
     * session 3 the path is v4/events/1/components/2/sessions/3/question_and_answer/questions.
     */
    private Single<PaginationHolder<List<Question>>> getQuestionListPage(String url, long eventId, long componentId, @Nullable Long sessionId, @Nullable Long liveStreamId) {
        return eventServiceSingle.flatMap(service -> {
            final String endpoint;
            if (sessionId != null && sessionId > 0) {
                endpoint = String.format("v4/events/%1$s/components/%2$s%3$s/%4$s/question_and_answer/questions",
                        eventId, componentId, "/sessions", sessionId);
            } else if (liveStreamId != null && liveStreamId > 0) {
                endpoint = String.format("v4/events/%1$s/components/%2$s%3$s/%4$s/question_and_answer/questions",
                        eventId, componentId, "/live_streams", liveStreamId);
            } else {
                endpoint = String.format("v4/events/%1$s/components/%2$s/qa_item/question_and_answer/questions", eventId, componentId);
            }
            // url is appended as a plain suffix after the path; null or empty adds nothing.
            String path = endpoint + (TextUtilsFrame.isNotEmpty(url) ? url : "");
            return service.getQaListJsonApi(path).I();
        }).flatMap(document -> {
            return Single.just(Question.fromJsonApi(document)).flatMap(questions -> Single.just(new PaginationHolder<>(questions, document.getMetaJsonApi(), document.getLinkJsonApi())));
        });
    }

    private Single<CarbonArrayDocument<SessionJsonApi>> getSessionListJsonApiPage(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getSessionListJsonApi(url).I());
    }

    /**
     * Sessions come back ordered by start time, earliest first.
     */
    private RealmQuery<Session> getSessionsQuery(Realm realm) {
        return realm.where(Session.class)
                .sort("startTime", Sort.ASCENDING);
    }

    private Single<CarbonArrayDocument<ItemJsonApi>> getUnknownItemListJsonApi(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getUnknownItemListJsonApi(url).I());
    }

    private Single<CarbonArrayDocument<SessionJsonApi>> getUnknownSessionListJsonApi(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getUnknownSessionListJsonApi(url).I());
    }

    private synchronized User getUser() {
        return SessionManager.getCurrentUser();
    }

    /**
     * Wall errors go to onUserSpecificWallError.
     */
    private Completable getUserSpecificForWall(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getUserSpecificWall(eventId, componentId).I())
                .flatMapCompletable(wallDocument -> saveUserSpecificWall(eventId, wallDocument))
                .onErrorResumeNext(throwable -> onUserSpecificWallError(throwable));
    }
}
