package com.zalviren.carbon.provider.network.interactor.event;
import androidx.annotation.Nullable;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.ItemJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.jsonapi.SessionJsonApi;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.entity.realtime.TrackBadgeRealtime;
import com.zalviren.carbon.model.event.UpdateItemListEvent;
import com.zalviren.carbon.model.event.UpdateSessionListEvent;
import com.zalviren.carbon.model.request.VotePollRequest;
import com.zalviren.carbon.model.request.WatcherRequest;
import com.zalviren.carbon.model.response.PollResponse;
import com.zalviren.carbon.model.response.WatcherResponse;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.ListItemHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.provider.network.service.AnnouncementGraphQlService;
import com.zalviren.carbon.provider.network.service.EventService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.NetworkUtil;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Event interactor that talks to the event service, keeps Realm copies of event data in step with
 * it, and listens to the realtime database. Listeners tied to one event and listeners that span
 * all events are held in two separate disposable groups.
 */
public class EventInteractorImpl implements EventInteractor {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Static, so every instance shares the one manager read when the class loads.
     */
    private static final EventBusManager EVENT_BUS_MANAGER = BasePresenterImpl.getEventBusManager();

    private final SessionManager sessionManager;
    private final RealmInteractor realmInteractor;
    private final Single<EventService> eventServiceSingle;
    private final Single<AnnouncementGraphQlService> announcementGraphQlServiceSingle;
    private final AttendeeHolderInteractor attendeeHolderInteractor;
    private final DatabaseReference databaseReferenceRoot;
    private final HashMap<Class<?>, Set<Long>> watchingEventIds;
    private final CarbonReviewManager carbonReviewManager;
    private final CarbonTelemetryListener telemetry;
    private CompositeDisposable compositeDisposableEventDependentUpdate;
    private CompositeDisposable compositeDisposableGlobalUpdate;

    /**
     * With doSubscribe false, nothing is registered on the event bus and no global listeners are
     * added, but both disposable groups are still created.
     */
    public EventInteractorImpl(SessionManager sessionManager,
                               RealmInteractor realmInteractor,
                               Single<EventService> eventServiceSingle,
                               RealTimeManager realTimeManager,
                               CarbonReviewManager carbonReviewManager,
                               CarbonTelemetryListener telemetry,
                               AttendeeHolderInteractor attendeeHolderInteractor,
                               Single<AnnouncementGraphQlService> announcementGraphQlServiceSingle,
                               boolean doSubscribe) {

        this.sessionManager = sessionManager;
        this.realmInteractor = realmInteractor;
        this.eventServiceSingle = eventServiceSingle;
        this.watchingEventIds = new HashMap<>();
        this.carbonReviewManager = carbonReviewManager;
        this.telemetry = telemetry;
        this.attendeeHolderInteractor = attendeeHolderInteractor;
        this.announcementGraphQlServiceSingle = announcementGraphQlServiceSingle;

        databaseReferenceRoot = realTimeManager.getDatabaseReference();
        compositeDisposableEventDependentUpdate = new CompositeDisposable();
        compositeDisposableGlobalUpdate = new CompositeDisposable();

        // Kept last so every field, including databaseReferenceRoot, is set before this instance
        // is handed to the bus and the listeners.
        if (doSubscribe) {
            EVENT_BUS_MANAGER.register(this);
            addGlobalChangeListeners();
        }
    }

    @Override
    public Single<Event> searchWithAccessCode(String accessCode) {
        // Only the first event of the response is used; an empty event list makes get(0) throw
        // IndexOutOfBoundsException.
        return eventServiceSingle
                .n(eventService -> eventService.searchWithAccessCode(accessCode).I())
                .n(searchEventResponse -> Single.s(searchEventResponse.getEvents().get(0)));
    }

    @Override
    public Completable sendAppReview(boolean positive, String feedback) {
        // Event id, trigger type and submit time are read from carbonReviewManager when this
        // method is called, not when the result is subscribed.
        return sendAppReview(positive,
                carbonReviewManager.getEventId(),
                feedback,
                carbonReviewManager.getTriggerType(),
                carbonReviewManager.getSubmitTime());
    }

    @Override
    public Single<WatcherResponse> sendStreamWatcher(String hashedStreamerId, long eventId) {
        return eventServiceSingle.n(eventService -> eventService
                .sendStreamWatcher(new WatcherRequest(hashedStreamerId, eventId))
                .I()).v(throwable -> handleStreamWatcherError(throwable));
    }

    @Override
    public Single<PollResponse> submitPollAnswer(long eventId,
                                                 long attendeeId,
                                                 Long sessionId,
                                                 Long liveStreamId,
                                                 Long sessionComponentId,
                                                 Long answerId) {

        // The endpoint is chosen by the first positive id, in this order: session, then live
        // stream, then plain component. Null or non-positive ids are skipped. For example,
        // sessionId 0 and liveStreamId 7 go to voteLiveStreamPoll. Every path passes
        // sessionComponentId as the component id.
        return eventServiceSingle.n(eventService -> {

            if (sessionId != null && sessionId > 0L) {
                return eventService.voteSessionPoll(new VotePollRequest(answerId), eventId, attendeeId, sessionId, sessionComponentId).I();
            }

            if (liveStreamId != null && liveStreamId > 0L) {
                return eventService.voteLiveStreamPoll(new VotePollRequest(answerId), eventId, attendeeId, liveStreamId, sessionComponentId).I();
            }

            return eventService.voteComponentPoll(new VotePollRequest(answerId), eventId, attendeeId, sessionComponentId).I();
        });
    }

    @Override
    public synchronized Completable subscribeToEvent(long eventId) {
        Logger.debug(TAG, "subscribeToEvent() called with: evenId = [" + eventId + "]");
        return addEventDependentChangeListenersAsync(eventId, false).r();
    }

    @Override
    public synchronized Completable unsubscribeFromEvent(long eventId) {
        Logger.debug(TAG, "unsubscribeFromEvent() called with: eventId = [" + eventId + "]");
        // removeEventSubscription gets the emitter, so it has to signal the outcome itself.
        return Completable.h(emitter -> removeEventSubscription(eventId, emitter));
    }

    /**
     * Three outcomes. If NetworkUtil.isConnected() is false, the result is false and nothing is read. If
     * there is no current user, the result carries a NullPointerException. Otherwise the user's
     * board is read, then the badge snapshot, and onAsyncGetter is applied to it.
     */
    private synchronized <RealTimeT extends RealTime> Single<Boolean> doBadgeUpdate(
            DatabaseReference databaseReferenceBadge,
            String realtimeCommonKeys,
            Class<RealTimeT> realTimeTClass,
            OnAsyncGetter<Completable, RealTimeT> onAsyncGetter) {

        Logger.debug(TAG, "doBadgeUpdate() called with: databaseReferenceBadge = [" + databaseReferenceBadge + "], " +
                "realtimeCommonKeys = [" + realtimeCommonKeys + "], onAsyncGetter = [" + onAsyncGetter + "]");

        if (NetworkUtil.isConnected()) {
            User user = getUser();
            if (user != null) {
                DatabaseReference databaseReferenceComment = databaseReferenceBadge.q(realtimeCommonKeys);
                return RealTimeManager.getUserBoardFromLocal(databaseReferenceComment, user.getId())
                        .<DataSnapshot>n(userBoard -> loadBadgeSnapshot(databaseReferenceComment, userBoard))
                        .n(dataSnapshot -> applyBadgeSnapshot(realTimeTClass, onAsyncGetter, databaseReferenceBadge,
                                realtimeCommonKeys, user, dataSnapshot));

            } else {
                // The exception is created and passed on, not thrown, so the caller sees it
                // through the returned Single.
                return Single.l(new NullPointerException("doBadgeUpdate: user is null"));
            }
        } else {
            return Single.s(false);
        }
    }

    /**
     * Switching on a null key throws NullPointerException. Any key other than the four below
     * returns null, not a Single, so callers must check for null.
     */
    private synchronized Single<Boolean> executeBadgeUpdate(DatabaseReference databaseReferenceBadge, String realTimeCommonKeys, OnAsyncSetter<EventProgress> onProgressUpdated) {
        Logger.debug(TAG, "executeBadgeUpdate() called with: databaseReferenceBadge = [" + databaseReferenceBadge + "], realtimeCommonKeys = [" + realTimeCommonKeys + "]");

        switch (realTimeCommonKeys) {
            case "track":
                return doBadgeUpdate(databaseReferenceBadge, realTimeCommonKeys, TrackBadgeRealtime.class, new OnAsyncGetter<Completable, TrackBadgeRealtime>() {
                    @Override
                    public Completable onGet(TrackBadgeRealtime trackRealtime) {
                        // The local track is deleted with its children before its parent component
                        // is refreshed. If the track is missing locally, only the refresh runs.
                        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                                    @Override
                                    public void onObjectResult(Realm realm) {
                                        Track track = RealmInteractorImpl.getRealmObjectById(realm, Track.class, trackRealtime.getId());
                                        if (track != null) RealmInteractorImpl.deleteCascade(realm, track);
                                    }
                                }
                        ).e(Single.s(trackRealtime.getParentType()))
                                .o(integer -> {
                                    long eventId = trackRealtime.getEventId();
                                    long componentId = trackRealtime.getComponentId();
                                    // parent type 1 is a session component, 2 an item component
                                    if (1 == integer.intValue()) {
                                        return refreshSessionComponent(eventId, componentId);
                                    } else if (2 == integer.intValue()) {
                                        return refreshItemComponent(eventId, componentId);
                                    } else {
                                        return Completable.f();
                                    }
                                });
                    }
                });

            case "component":
                return doBadgeUpdate(databaseReferenceBadge, realTimeCommonKeys, new OnAsyncGetter<Completable, RealTime>() {
                    @Override
                    public Completable onGet(RealTime realTime) {
                        // The component and its members are removed first. Then the event and the
                        // component are fetched again, and session reminders are rebuilt for the
                        // component that came back.
                        return removeComponentWithItsMembers(realTime.getId())
                            .e(
                            getEventDetail(realTime.getEventId()).n(event ->
                            getComponent(realTime.getEventId(), realTime.getId()).n(component ->
                            executeFetchingComponent(event, component)))).o(component ->
                            RealmInteractorImpl.getRealmInstance().o(realm ->
                            handleSessionReminders(realm, component.getId())));
                    }
                });

            case "announcement":
                return doBadgeUpdate(databaseReferenceBadge, realTimeCommonKeys, new OnAsyncGetter<Completable, RealTime>() {
                    @Override
                    public Completable onGet(RealTime realTime) {
                        // The stale local announcement, if present, is deleted before the same id
                        // is fetched again for its event and component.
                        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                                    @Override
                                    public void onObjectResult(Realm realm) {
                                        Announcement announcement = RealmInteractorImpl.getRealmObjectById(realm, Announcement.class, realTime.getId());
                                        if (announcement != null) RealmInteractorImpl.deleteCascade(realm, announcement);
                                    }
                                }
                        ).c(getAnnouncement(realTime.getEventId(), realTime.getComponentId(), realTime.getId()).r());
                    }
                });

            case "attendee":
                return doBadgeUpdate(databaseReferenceBadge, realTimeCommonKeys, new OnAsyncGetter<Completable, RealTime>() {
                    @Override
                    public Completable onGet(RealTime realTime) {
                        // A full event refresh runs only when the changed attendee is stored
                        // locally and belongs to the current user. Changes to other attendees do
                        // nothing.
                        return RealmInteractorImpl.getRealmInstance()
                                .n(realm -> {
                                    Logger.debug(TAG, "subscribe: executeBadgeUpdate: starts");
                                    Attendee attendee = AttendeeHelper.getAttendee(realm, realTime.getId());

                                    if (attendee != null && attendee.getUser().equals(getUser())) {
                                        Logger.debug(TAG, "subscribe: executeBadgeUpdate: user equals");
                                        return Single.s(true);
                                    }

                                    return Single.s(false);

                                }).o(ifPossibleOwnAttendee -> ifPossibleOwnAttendee ?
                                        doHardRefresh(realTime.getEventId(), onProgressUpdated).r() :
                                        Completable.f());
                    }
                });

            default:
                // no badge handler for other keys
                return null;
        }
    }

    private Single<List<Item>> fetchAndPrepareItems(long componentId, long eventId, long userId) {
        // Fetched items are prepared for the event before anything gets them; sessions below also
        // need userId.
        return getWholeItemListJsonApi(componentId, eventId, userId).n(jsonApis -> prepareFetchedItems(eventId, jsonApis));
    }

    private Single<List<Session>> fetchAndPrepareSessions(long componentId, long eventId, long userId) {
        return getWholeSessionListJsonApi(componentId, eventId, userId).n(sessionJsonApis -> prepareFetchedSessions(eventId, userId, sessionJsonApis));
    }

    private DatabaseReference getDatabaseReferenceEventDependentEventId(long eventId, @Nullable String... childKeys) {
        return getDatabaseReferenceEventDependent(childKeys).q(String.valueOf(eventId));
    }

    private DatabaseReference getDatabaseReferenceEventDependentEventIdBadge(long eventId, String... childKeys) {
        return getDatabaseReferenceEventDependentEventId(eventId, childKeys).q("badge");
    }

    private DatabaseReference getDatabaseReferenceRoot(@Nullable String... childKeys) {
        DatabaseReference databaseReference = getDatabaseReferenceRoot();
        // childKeys may be null. The keys are applied in the given order only when ListUtils.m
        // accepts the array; otherwise the base reference is returned unchanged.
        if (ListUtils.isNotEmpty(childKeys)) {
            for (String key : childKeys) {
                databaseReference = databaseReference.q(key);
            }
        }
        return databaseReference;
    }

    private DatabaseReference getDatabaseReferenceUserDependent(String... childKeys) {
        DatabaseReference databaseReference = getDatabaseReferenceRoot();
        if (ListUtils.isNotEmpty(childKeys)) {
            for (String key : childKeys) {
                databaseReference = databaseReference.q(key);
            }
        }
        // the user dependent node sits below the given child path
        return databaseReference.q("user_dependent");
    }

    private Single<List<Item>> handleItemListResponse(List<ItemJsonApi> responseData, long eventId) {

        // Fetched items are merged with Realm state through ListItemHelper before they are written
        // back.
        return Single.s(Item.fromJsonApi(responseData))
                .n(items -> Single.s(ListItemHelper.updateItemListFromRealm(items)))
                .n(RealmInteractorImpl::copyToRealmOrUpdateAsync)
                .n(items -> {
                    // UpdateItemListEvent is posted only when ListUtils.l accepts the list and
                    // eventId is positive. With eventId 0, the items are still saved, but no event
                    // is posted.
                    if (ListUtils.isNotEmpty(items) && eventId > 0) {
                        postBusEvent(new UpdateItemListEvent(eventId));
                    }
                    return Single.s(items);
                });
    }

    private Single<List<Session>> handleSessionListResponse(List<SessionJsonApi> responseData, long eventId, boolean isUpdated) {

        // isUpdated marks every session before the Realm merge and write, so the flag is part of
        // what gets stored.
        return Single.s(Session.fromJsonApi(responseData))
                .n(sessions -> {
                    if (isUpdated) {
                        for (Session session : sessions) {
                            session.setUpdated(true);
                        }
                    }
                    return Single.s(sessions);
                })
                .n(sessions -> Single.s(SessionHelper.updateSessionListFromRealm(sessions)))
                .n(RealmInteractorImpl::copyToRealmOrUpdateAsync)
                .n(sessions -> {
                    // As with items, UpdateSessionListEvent is posted only for a positive eventId.
                    if (ListUtils.isNotEmpty(sessions) && eventId > 0) {
                        postBusEvent(new UpdateSessionListEvent(eventId));
                    }
                    return Single.s(sessions);
                });
    }

    @Override
    public Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean hard, long componentId, long eventId, String keyword) {
        return getAttendeeListPage(hard, componentId, eventId, keyword, false, null, -1);
    }

    @Override
    public Single<RealmResults<Post>> getComponentPosts(Realm realm, long componentId, int userId) {
        return getComponentPosts(realm, componentId, userId, -1L);
    }

    @Override
    public RealmQuery<Component> getComponentsQuery(Realm realm, long eventId, boolean isHidden) {
        // The field names are strings and must match the Component model, including the nested
        // settings.isHidden. Realm rejects unknown names at runtime, not at compile time.
        return realm.where(Component.class)
                .equalTo("eventId", eventId)
                .equalTo("settings.isHidden", isHidden)
                .sort("orderValue", Sort.ASCENDING);
    }

    @Override
    public DatabaseReference getDatabaseReferenceEventDependent(@Nullable String... childKeys) {
        return getDatabaseReferenceRoot(childKeys).q("event_dependent");
    }

    @Override
    public Single<RealmResults<Announcement>> getEventAnnouncements(Realm realm, long eventId, boolean isHidden) {
        // Local announcements are emitted first and then handed to syncEventAnnouncements with the
        // same realm.
        return Single.<RealmResults<Announcement>>g(emitter -> emitLocalEventAnnouncements(realm, eventId, isHidden, emitter))
                .n(results -> syncEventAnnouncements(realm, eventId, results));
    }

    @Override
    public Single<RealmResults<Attendee>> getEventAttendees(Realm realm, long eventId, boolean isHidden) {
        // findAll runs on each subscription against the query built from the local attendees.
        return getEventAttendeesQuery(realm, eventId, isHidden)
                .n(attendeeRealmQuery -> Single.s(attendeeRealmQuery.findAll()));
    }

    @Override
    public Single<RealmQuery<Attendee>> getEventAttendeesQuery(Realm realm, long eventId, boolean isHidden) {
        return Single.<RealmResults<Attendee>>q(() -> findLocalEventAttendees(realm, eventId, isHidden))
                .n(results -> toEventAttendeesQuery(realm, results));
    }

    @Override
    public Single<RealmResults<Item>> getEventItems(Realm realm, long userId, int componentId, boolean isHidden) {
        // Local items for the user and component come first, then syncEventItems.
        return Single.<RealmResults<Item>>g(emitter -> emitLocalEventItems(realm, userId, isHidden, componentId, emitter))
                .n(itemResults -> syncEventItems(realm, itemResults));
    }

    @Override
    public Single<RealmResults<Session>> getEventSessions(Realm realm, long componentId, boolean isHidden) {
        // Same order as for items: local sessions first, then syncEventSessions.
        return Single.<RealmResults<Session>>g(emitter -> emitLocalEventSessions(realm, componentId, isHidden, emitter))
                .n(sessions -> syncEventSessions(realm, sessions));
    }

}
