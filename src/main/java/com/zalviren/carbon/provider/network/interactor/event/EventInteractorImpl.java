/*
 * Loads events and their components from the REST service, stores them in Realm, and keeps them
 * current through Firebase Realtime Database nodes below one root reference. A full load runs
 * getComponents, then getEventDetail, then one type-specific fetch per component in parallel. It
 * then attaches the event-dependent listeners and reschedules session reminders. Listener steps
 * are deferred Singles, and watchingEventIds records each listener class and event id pair so a
 * repeat subscription skips it. Badge and hard-refresh checks compare a per-user board value with
 * last_updated_at entries, then delete and refetch what changed. Most fetches fall back to the
 * Realm copy on offline errors.
 */
package com.zalviren.carbon.provider.network.interactor.event;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zalviren.carbon.AnnouncementListQuery;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.AttendeeHolder;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.CommentedPostIds;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.ComponentNotify;
import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventLocation;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.ItemExchange;
import com.zalviren.carbon.model.entity.LikedPostIds;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.QrItem;
import com.zalviren.carbon.model.entity.Question;
import com.zalviren.carbon.model.entity.QuestionAndAnswer;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.ReportedPostIds;
import com.zalviren.carbon.model.entity.Review;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SessionExchange;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.Version;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.model.entity.jsonapi.AttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ItemJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MidiEventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.jsonapi.PostJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.QuestionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.WallUserSpecificJsonApi;
import com.zalviren.carbon.model.entity.realtime.BadgeIdsRealtime;
import com.zalviren.carbon.model.entity.realtime.CommentCreatedAtRealtime;
import com.zalviren.carbon.model.entity.realtime.CreatedAtRealtime;
import com.zalviren.carbon.model.entity.realtime.PostComment;
import com.zalviren.carbon.model.entity.realtime.PostLike;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.entity.realtime.SessionJoin;
import com.zalviren.carbon.model.entity.realtime.SessionRating;
import com.zalviren.carbon.model.entity.realtime.TrackBadgeRealtime;
import com.zalviren.carbon.model.entity.realtime.UserBoard;
import com.zalviren.carbon.model.event.BadgeUpdateProgressEvent;
import com.zalviren.carbon.model.event.ClearSessionEvent;
import com.zalviren.carbon.model.event.CommentTimestampEvent;
import com.zalviren.carbon.model.event.EventLoadingEvent;
import com.zalviren.carbon.model.event.PostTimestampEvent;
import com.zalviren.carbon.model.event.RemoveChangeListenerEvent;
import com.zalviren.carbon.model.event.UpdateAnnouncementListEvent;
import com.zalviren.carbon.model.event.UpdateCommunityExistenceEvent;
import com.zalviren.carbon.model.event.UpdateComponentEvent;
import com.zalviren.carbon.model.event.UpdateComponentListEvent;
import com.zalviren.carbon.model.event.UpdateItemListEvent;
import com.zalviren.carbon.model.event.UpdateSessionListEvent;
import com.zalviren.carbon.model.realm.RealmFeaturedEvents;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.model.request.ContactPlannerRequest;
import com.zalviren.carbon.model.request.JoinEventRequest;
import com.zalviren.carbon.model.request.QARequest;
import com.zalviren.carbon.model.request.ReviewRequest;
import com.zalviren.carbon.model.request.RoomRequest;
import com.zalviren.carbon.model.request.VotePollRequest;
import com.zalviren.carbon.model.request.WatcherRequest;
import com.zalviren.carbon.model.response.AttendeeResponse;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.model.response.PollAnswersResponse;
import com.zalviren.carbon.model.response.PollListResponse;
import com.zalviren.carbon.model.response.PollResponse;
import com.zalviren.carbon.model.response.VersionCheckResponse;
import com.zalviren.carbon.model.response.VideoRoomListResponse;
import com.zalviren.carbon.model.response.VideoRoomResponse;
import com.zalviren.carbon.model.response.WatcherResponse;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper;
import com.zalviren.carbon.provider.helper.ChatHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.ListItemHelper;
import com.zalviren.carbon.provider.helper.ReminderHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.helper.UserHelper;
import com.zalviren.carbon.provider.helper.WallHelper;
import com.zalviren.carbon.provider.manager.error.InternalServerErrorManager;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.provider.network.service.AnnouncementGraphQlService;
import com.zalviren.carbon.provider.network.service.EventService;
import com.zalviren.carbon.provider.service.remote.fcm.FMS;
import com.zalviren.carbon.view.home.HomeActivity;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.AppInfoHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.NetworkUtil;
import com.drarerex.frame.provider.utils.StringJoinerFrame;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.AsyncGetterDefaults;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

// Loads events and their components, keeps the real-time change listeners and badge updates,
// and builds the JSON API requests and Realm queries behind events.
public class EventInteractorImpl implements EventInteractor {

    protected static final int ADD_CHANGE_LISTENER_DELAY = 2;
    protected static final int LOAD_EVENT_DELAY = 500;
    private static final EventBusManager EVENT_BUS_MANAGER = BasePresenterImpl.getEventBusManager();
    private final RealmInteractor realmInteractor;
    /**
     * Built from the runtime class, so a subclass logs under its own simple name rather than this
     * one.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Root of the realtime database, taken once from RealTimeManager in the constructor. Every
     * event_dependent, user_dependent, badge and hard_refresh path in this class is built below
     * it.
     */
    private final DatabaseReference databaseReferenceRoot;
    /**
     * Each network call flatMaps this Single to reach the service, so the service is obtained when
     * a chain is subscribed, not when it is built.
     */
    private final Single<EventService> eventServiceSingle;
    private final Single<AnnouncementGraphQlService> announcementGraphQlServiceSingle;
    /**
     * Container for per-event subscriptions. clearDisposableEventDependent disposes it and sets it
     * to null, and from then on addDisposable stores nothing in it.
     */
    private CompositeDisposable compositeDisposableEventDependentUpdate;
    private final AttendeeHolderInteractor attendeeHolderInteractor;
    private final SessionManager sessionManager;
    /**
     * Maps a listener class such as Announcement, Post or Session to the event ids that already
     * have that listener. willContinue adds to it, removeEventId and clearEventId take ids out,
     * and clearEventIds empties it. Every access goes through a synchronized method, so the
     * HashMap is never touched by two threads at once.
     */
    private final HashMap<Class<?>, Set<Long>> watchingEventIds;
    /**
     * Holds the subscription made by addGlobalChangeListeners; it is disposed and nulled when a
     * RemoveChangeListenerEvent arrives.
     */
    private CompositeDisposable compositeDisposableGlobalUpdate;
    private final CarbonReviewManager carbonReviewManager;
    private final CarbonTelemetryListener telemetry;

    public EventInteractorImpl(SessionManager sessionManager, RealmInteractor realmInteractor, Single<EventService> eventServiceSingle, RealTimeManager realTimeManager, CarbonReviewManager carbonReviewManager, CarbonTelemetryListener telemetry, AttendeeHolderInteractor attendeeHolderInteractor, Single<AnnouncementGraphQlService> announcementGraphQlServiceSingle) {
        // Delegates with doSubscribe false, so an instance built this way neither registers on the
        // bus nor attaches the global event listeners.
        this(sessionManager, realmInteractor, eventServiceSingle, realTimeManager, carbonReviewManager, telemetry, attendeeHolderInteractor, announcementGraphQlServiceSingle, false);
    }

    /**
     * A null container is skipped without error, which is the state after clearDisposable ran.
     * Exceptions from add are logged and swallowed so the caller's chain is not broken by
     * bookkeeping.
     */
    private synchronized void addDisposable(CompositeDisposable compositeDisposable, Disposable disposable) {
        try {
            if (compositeDisposable != null) {
                compositeDisposable.add(disposable);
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
     * Builds the chain that attaches every event-dependent listener for eventId.
     * attachEventDependentListeners either stamps the user boards at once (hardRefresh true) or
     * waits two seconds first. Then the steps from initChangeListenerList run one after another. A
     * NoSuchElementException ends as success, and completion is mapped to TRUE. The synchronized
     * lock covers only assembling the chain, not its later run on the computation scheduler.
     */
    private synchronized Single<Boolean> addEventDependentChangeListenersAsync(long eventId, boolean hardRefresh) {
        return Single.<DatabaseReference>create(emitter -> createEventDependentReference(eventId, emitter))
                .flatMap(reference -> attachEventDependentListeners(hardRefresh, eventId, reference))
                .flatMapCompletable(reference -> onEventDependentListenersAttached(eventId, hardRefresh, reference))
                .onErrorResumeNext(throwable -> onEventDependentListenersError(throwable))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .toSingleDefault(Boolean.TRUE);
    }

    /**
     * Watches the root event node for the whole app. The board for that node is first stamped for
     * the current user with the chat clock plus one, so getUser() must be non-null here. A
     * full-list change reloads every event through getEvents. A single-event change refetches that
     * event only when a row with its id is already in Realm, so events never loaded stay unloaded.
     * Errors other than NoSuchElementException reach FrameCompletableObserver.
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
                        return getEvents().ignoreElement();
                    }
                },
                new OnAsyncGetter<Completable, RealTime>() {
                    @Override
                    public Completable onGet(RealTime snapshot) {
                        // if it is already loaded then reload it, otherwise do nothing
                        return Single.<Boolean>create(emitter -> {
                            // The Realm is opened and closed on the subscribing thread; only the
                            // yes-or-no presence result leaves it, so no managed object crosses
                            // threads.
                            try (Realm realm = Realm.getDefaultInstance()) {
                                emitter.onSuccess(RealmInteractorImpl.getRealmObjectById(realm, Event.class, snapshot.getId()) != null);
                            }
                        }).flatMapCompletable(aBoolean -> aBoolean
                                ? getEventDetail(snapshot.getId()).ignoreElement()
                                : Completable.complete());
                    }
                },
                getUser(), false)
                .toSingleDefault(Boolean.TRUE)
                .ignoreElement()
                .onErrorResumeNext(throwable -> onGlobalChangeListenersError(throwable))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribeWith(new FrameCompletableObserver()));
    }

    /**
     * emitDeprecatedEvents builds one removeEventCompletely per stale event, and Completable.merge
     * subscribes them all together. An empty list completes at once, and the first failure fails
     * the whole result.
     */
    private Completable deleteDeprecatedEvents() {
        return Single.<List<Completable>>create(emitter -> emitDeprecatedEvents(emitter)).flatMapCompletable(Completable::merge);
    }

    /**
     * Appends the event to the stored RealmMyEvents list inside one transaction unless an equal
     * event is already there. When no RealmMyEvents record exists yet, nothing is written.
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
     * Queues a deferred step rather than running anything. When the step runs, shouldWatch records
     * eventId for clazz, and the listener completable is subscribed only if that pair was new.
     * RealTimeManager.addItemChangeListenersCompletable is already invoked for every type while
     * initChangeListenerList builds the list; only subscribing to its result depends on the check.
     */
    private synchronized <T> void addSingleList(List<Single<Boolean>> singleList, long eventId,
                                                Class<T> clazz, Completable completable) {
        singleList.add(Single.fromCallable(() -> shouldWatch(eventId, clazz))
                .flatMap(b -> watchEventId(completable, eventId, clazz, b)));
    }

    /**
     * clear disposes the current members and dispose marks the container as finished. The two
     * wrappers below then null their field, and addDisposable skips a null container.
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

    private synchronized void clearDisposableEventDependent() {
        clearDisposable(compositeDisposableEventDependentUpdate);
        compositeDisposableEventDependentUpdate = null;
    }

    private synchronized void clearDisposableGlobalUpdate() {
        clearDisposable(compositeDisposableGlobalUpdate);
        compositeDisposableGlobalUpdate = null;
    }

    /**
     * Removes eventId from the set of each listener class, so a later subscribeToEvent attaches
     * those listeners again. A class whose set is missing is passed over.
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

    /**
     * Forgets every recorded pair, so the next subscription to any event attaches all of its
     * listeners again.
     */
    private synchronized void clearEventIds() {
        watchingEventIds.clear();
    }

    /**
     * Reads badge entries as plain RealTime objects; only the track case in executeBadgeUpdate
     * needs a subclass with a parent type.
     */
    private synchronized Single<Boolean> doBadgeUpdate(
            DatabaseReference reference, String eventDependentBadgeNode, OnAsyncGetter<Completable, RealTime> onAsyncGetterExtraChange) {
        return doBadgeUpdate(reference, eventDependentBadgeNode, RealTime.class, onAsyncGetterExtraChange);
    }

    /**
     * Throws away and reloads a whole event. The stored event is read before removeEventCompletely
     * runs, because afterwards its isInside flag would be gone, and EventLoadingEvent is posted
     * with it even when it is null. The reload passes true as willBeAddedMyEvents, so the event
     * goes back into RealmMyEvents. If the old event was inside, the reloaded one is marked inside
     * and saved again. Failures pass through onHardRefreshError, which turns some of them into
     * TRUE or FALSE.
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
                            return RealmInteractorImpl.copyToRealmOrUpdateAsync(event).ignoreElement();
                        }
                        return Completable.complete();
                    })
                    .toSingleDefault(Boolean.TRUE)
                    .onErrorResumeNext(throwable -> onHardRefreshError(throwable));
        }
    }

    /**
     * No progress setter is passed; only the attendee case, whose hard refresh reports loading
     * steps, would use one.
     */
    private synchronized Single<Boolean> executeBadgeUpdate(DatabaseReference reference, String eventDependentBadgeNode) {
        return executeBadgeUpdate(reference, eventDependentBadgeNode, null);
    }

    /**
     * Chooses the fetch for a component by its type id and maps the result through the applier for
     * that type. Types 6, 8 and 14 share the item path, and type 7 emits the component once the
     * user-specific wall data is stored. Any other type, such as 12, returns the component
     * untouched after a log line. Each fetch stores its results in Realm as a side effect. This
     * switch and the one in removeComponentMembers are the two places that list component types.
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

    /**
     * A zero timestamp is handed to EventHelper.getTimestampDifferenceUrl, the same value getItems
     * uses for its plain fetch.
     */
    private Single<List<Item>> fetchAndPrepareItems(long eventId, long componentId) {
        return fetchAndPrepareItems(eventId, componentId, 0);
    }

    /**
     * Zero timestamp: besides the URL, zero keeps prepareFetchedSessions from flagging the
     * sessions as updated.
     */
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
        // Builds (componentId == a OR componentId == b ...) inside one group, so conditions
        // chained after this call apply to the whole group. For components with ids 4 and 7 the
        // query becomes (componentId == 4 OR componentId == 7).
        if (ListUtils.isNotEmpty(components)) {
            int componentSize = components.size();
            query.beginGroup();
            for (int componentIndex = 0; componentIndex < componentSize; ++componentIndex) {
                Component component = components.get(componentIndex);
                if ((component != null)) {
                    query.equalTo("componentId", component.getId());
                    // or() goes between terms, never after the last one, so the group closes on a
                    // complete condition.
                    if (componentIndex != componentSize - 1) {
                        query.or();
                    }
                }
            }
            query.endGroup();
        } else {
            // With no components the query is pinned to componentId -1, so it matches only rows
            // stored with that id instead of every row of the type.
            query.equalTo("componentId", -1);
        }
        return query;
    }

    /**
     * Path templates: %1$s takes the event id and %2$s the component id, so event 12 with
     * component 5 gives v3/events/12/components/5/sessions for V3_SESSIONS.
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
        // toAnnouncementNodes only logs the node list and passes it on unchanged.
        return announcementGraphQlServiceSingle.flatMap(announcementGraphQlService -> announcementGraphQlService.getAnnouncementList(38837))
                .flatMap(nodes -> toAnnouncementNodes(nodes));
    }

    /**
     * Requests a page of attendees from the JSON API.
     */
    private Single<CarbonArrayDocument<AttendeeJsonApi>> getAttendeeListJsonApi(String path, long eventId, String url, boolean filterKiosk,
                                                                                @Nullable List<Badge> badgeFilter, int limit) {
        // Argument order differs from requestAttendeeList's parameter names: path lands in its
        // keyword slot, url in badgeIds, filterKiosk in showAll and limit in sortBy. See
        // requestAttendeeList for what each slot does.
        return eventServiceSingle.flatMap(eventService -> requestAttendeeList(eventId, path, url, filterKiosk, badgeFilter, limit, eventService));
    }

    private Single<RealmQuery<Event>> getCommunityQuery(Realm realm) {
        return getEventQueryByGatheringType(realm, "community");
    }

    /**
     * Base query for every per-component list: rows whose componentId equals the given id, with no
     * sort. Callers add their own sort or filters.
     */
    private <T extends RealmModel> RealmQuery<T> getComponentItemsQuery(Class<T> componentItemClass, Realm realm, long componentId) {
        return realm.where(componentItemClass).equalTo("componentId", componentId);
    }

    /**
     * Events of gathering type event with a location whose end time is not earlier than now in
     * UTC.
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
     * Appends event_dependent/<eventId>/hard_refresh to whatever base it gets. checkHardRefresh
     * uses the root and the user_dependent/<userId> node as bases, and setReadAtFirst stamps both.
     */
    private DatabaseReference getEventDependentHardRefreshReference(DatabaseReference databaseReference,
                                                                    long eventId) {
        return databaseReference.child("event_dependent")
                .child(String.valueOf(eventId))
                .child("hard_refresh");
    }

    /**
     * Older single-document form of getEventDetail. The document's event is merged with stored
     * fields, saved, and replaced by the stored copy on offline errors; the community check
     * follows either path.
     */
    @Deprecated
    private Single<Event> getEventDetailOld(long eventId) {
        return eventServiceSingle.flatMap(service -> {
            return service.getEventDetail(eventId).singleOrError();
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
        return eventServiceSingle.flatMap(eventService -> eventService.getEventListJsonApi(url).singleOrError());
    }

    /**
     * Shared base for the current and past lists: events without locations, or whose location end
     * time is null, fall into neither.
     */
    private Single<RealmQuery<Event>> getEventLocationEndTimeQuery(Realm realm) {
        return getEventQuery(realm).flatMap(eventQuery -> Single.just(
                eventQuery.isNotEmpty("eventLocations")
                        .isNotNull("eventLocations.endTime")));
    }

    private Single<RealmQuery<Event>> getEventQuery(Realm realm) {
        return getEventQueryByGatheringType(realm, "event");
    }

    /**
     * Wrapped in a Single so callers can chain it. The query is built when subscribed and stays
     * bound to the given Realm and its thread.
     */
    private Single<RealmQuery<Event>> getEventQueryByGatheringType(Realm realm, String gatheringType) {
        return Single.create(emitter -> emitter.onSuccess(
                realm.where(Event.class)
                        .equalTo("gatheringType", gatheringType)));
    }

    private Single<CarbonArrayDocument<ItemJsonApi>> getItemListJsonApiPage(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getItemListJsonApi(url).singleOrError());
    }

    private Single<CarbonArrayDocument<MidiEventJsonApi>> getMyEventListJsonApiPage(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getMyEventListJsonApi(url).singleOrError());
    }

    /**
     * End time strictly before now in UTC; an end time equal to now satisfies the
     * current-and-upcoming query instead.
     */
    private Single<RealmQuery<Event>> getPastEventQuery(Realm realm) {
        return getEventLocationEndTimeQuery(realm).flatMap(eventQuery -> Single.just(
                eventQuery.lessThan("eventLocations.endTime",
                        DateHelper.now("Etc/UTC"))));
    }

    /**
     * Chooses the questions endpoint by which id is positive, the session taking precedence over
     * the live stream, then appends url as a suffix for the next page or a search. For event 1,
     * component 2 and session 9 the path is
     * v4/events/1/components/2/sessions/9/question_and_answer/questions. The questions, JSON API
     * meta and links are packed into a PaginationHolder for the caller's next request.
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
            String path = endpoint + (TextUtilsFrame.isNotEmpty(url) ? url : "");
            return service.getQaListJsonApi(path).singleOrError();
        }).flatMap(document -> {
            return Single.just(Question.fromJsonApi(document)).flatMap(questions -> Single.just(new PaginationHolder<>(questions, document.getMetaJsonApi(), document.getLinkJsonApi())));
        });
    }

    private Single<CarbonArrayDocument<SessionJsonApi>> getSessionListJsonApiPage(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getSessionListJsonApi(url).singleOrError());
    }

    /**
     * Sessions always come ordered by start time ascending; equalTo filters added later keep that
     * order.
     */
    private RealmQuery<Session> getSessionsQuery(Realm realm) {
        return realm.where(Session.class)
                .sort("startTime", Sort.ASCENDING);
    }

    private Single<CarbonArrayDocument<ItemJsonApi>> getUnknownItemListJsonApi(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getUnknownItemListJsonApi(url).singleOrError());
    }

    private Single<CarbonArrayDocument<SessionJsonApi>> getUnknownSessionListJsonApi(String url) {
        return eventServiceSingle.flatMap(eventService -> eventService.getUnknownSessionListJsonApi(url).singleOrError());
    }

    /**
     * Reads the current user on every call instead of caching it, so a user switch is seen at
     * once. Callers such as setReadAtFirst, doBadgeUpdate and checkHardRefresh check it for null.
     */
    private synchronized User getUser() {
        return SessionManager.getCurrentUser();
    }

    /**
     * Stores the user's reported, liked and commented post ids for the event. Any failure is
     * logged and swallowed, so a type 7 component fetch completes even without this data.
     */
    private Completable getUserSpecificForWall(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getUserSpecificWall(eventId, componentId).singleOrError())
                .flatMapCompletable(wallDocument -> saveUserSpecificWall(eventId, wallDocument))
                .onErrorResumeNext(throwable -> onUserSpecificWallError(throwable));
    }

    /**
     * The second argument is a component id when loadItemComponentCompletely calls it. Failures
     * are swallowed so the item fetch that follows still runs.
     */
    private Completable getUserSpecificItemExchangeList(long eventId, long userId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getUserSpecificItemExchangeList(eventId, userId).singleOrError())
                .flatMap(document -> RealmInteractorImpl.copyToRealmOrUpdateAsync(ItemExchange.fromJsonApi(document)))
                .ignoreElement()
                .onErrorResumeNext(error -> onUserSpecificItemExchangeListError(error));
    }

    /**
     * nextUrl is appended only when it is non-empty; an empty string requests the first page of
     * the posts path.
     */
    private Single<CarbonArrayDocument<PostJsonApi>> getWallPostListJsonApiPage(String nextUrl, long eventId, long componentId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getPostListJsonApi(new StringBuilder()
                        .append(String.format("v4/events/%1$s/components/%2$s/posts", eventId, componentId))
                        .append(!TextUtilsFrame.isNotEmpty(nextUrl) ? "" : nextUrl)
                        .toString()).singleOrError());
    }

    /**
     * Starts from v4/events and lets MoshiHelper follow the pages from there, gathering every
     * event into one list.
     */
    private Single<List<MidiEventJsonApi>> getWholeEventListJsonApi() {
        return Single.fromCallable(() -> "v4/events")
                .flatMap(url -> getWholeEventListByUrl(url));
    }

    /**
     * The first-page URL is derived from lastTimestamp by EventHelper.getTimestampDifferenceUrl,
     * then every page is read. getItems passes 0 and getItemsDifference passes the stored board
     * timestamp.
     */
    private Single<List<ItemJsonApi>> getWholeItemListJsonApi(long eventId, long componentId, long lastTimestamp) {
        return Single.fromCallable(() -> String.format("v4/events/%1$s/components/%2$s/items", eventId, componentId))
                .flatMap(url -> EventHelper.getTimestampDifferenceUrl(url, lastTimestamp))
                .flatMap(nextUrl -> getWholeItemListByUrl(eventId, componentId, nextUrl));
    }

    /**
     * Same paging as the full event list, but over the attended-events path v4/events/attended.
     */
    private Single<List<MidiEventJsonApi>> getWholeMyEventListJsonApi() {
        return Single.fromCallable(() -> "v4/events/attended")
                .flatMap(url -> getWholeMyEventListByUrl(url));
    }

    /**
     * Mirror of the item version: same URL derivation from lastTimestamp, then every page is read
     * with the session key for difference handling.
     */
    private Single<List<SessionJsonApi>> getWholeSessionListJsonApi(long eventId, long componentId, long lastTimestamp) {
        return Single.fromCallable(() -> String.format("v4/events/%1$s/components/%2$s/sessions", eventId, componentId))
                .flatMap(url -> EventHelper.getTimestampDifferenceUrl(url, lastTimestamp))
                .flatMap(nextUrl -> getWholeSessionListByUrl(eventId, componentId, nextUrl));
    }

    /**
     * Reads every page of items whose ids nextUrl names. The first getter only supplies the
     * first-page path v4/events/<eventId>/items, and the second loads one page. OnAsyncGetter is
     * used raw here, so the remaining overrides just return the AsyncGetterDefaults results.
     */
    private Single<List<ItemJsonApi>> getWholeUnknownItemListJsonApi(long eventId, String nextUrl) {
        return EventHelper.getWholeUnknownChildListJsonApi(nextUrl, new OnAsyncGetter() {
            // first page url
            @Override
            public String onGet() {
                return String.format("v4/events/%1$s/items", eventId);
            }

            @Override
            public Object onGet(Object o) {
                return AsyncGetterDefaults.onGetWithArgDefault(this, o);
            }

            public List onGetList() {
                return AsyncGetterDefaults.onGetListDefault(this);
            }

            public List onGetList(Object o) {
                return AsyncGetterDefaults.onGetListWithArgDefault(this, o);
            }
        }, new OnAsyncGetter() {
            // loads the page at the given url
            @Override
            public Object onGet(Object o) {
                // The raw interface hands over an Object; it is cast to the URL string and passed
                // to the typed overload below.
                return onGet((String) o);
            }

            public Single<CarbonArrayDocument<ItemJsonApi>> onGet(String url) {
                return EventInteractorImpl.this.getUnknownItemListJsonApi(url);
            }

            @Override
            public Object onGet() {
                return AsyncGetterDefaults.onGetDefault(this);
            }

            public List onGetList() {
                return AsyncGetterDefaults.onGetListDefault(this);
            }

            public List onGetList(Object o) {
                return AsyncGetterDefaults.onGetListWithArgDefault(this, o);
            }
        });
    }

    /**
     * Same two-getter paging as the unknown items, with the first page at
     * v4/events/<eventId>/sessions.
     */
    private Single<List<SessionJsonApi>> getWholeUnknownSessionListJsonApi(long eventId, String nextUrl) {
        return EventHelper.getWholeUnknownChildListJsonApi(nextUrl, new OnAsyncGetter() {
            // first page url
            @Override
            public String onGet() {
                return String.format("v4/events/%1$s/sessions", eventId);
            }

            @Override
            public Object onGet(Object o) {
                return AsyncGetterDefaults.onGetWithArgDefault(this, o);
            }

            public List onGetList() {
                return AsyncGetterDefaults.onGetListDefault(this);
            }

            public List onGetList(Object o) {
                return AsyncGetterDefaults.onGetListWithArgDefault(this, o);
            }
        }, new OnAsyncGetter() {
            // loads the page at the given url
            @Override
            public Object onGet(Object o) {
                return onGet((String) o);
            }

            public Single<CarbonArrayDocument<SessionJsonApi>> onGet(String url) {
                return EventInteractorImpl.this.getUnknownSessionListJsonApi(url);
            }

            @Override
            public Object onGet() {
                return AsyncGetterDefaults.onGetDefault(this);
            }

            public List onGetList() {
                return AsyncGetterDefaults.onGetListDefault(this);
            }

            public List onGetList(Object o) {
                return AsyncGetterDefaults.onGetListWithArgDefault(this, o);
            }
        });
    }

    /**
     * BadgeIdsRealtimeCallable runs when the step is subscribed. componentType is 2 for sessions
     * and 6 for items, the two values onBadgeIdsRealtime acts on.
     */
    private Completable handleBadgeIdsRealtimeTask(BadgeIdsRealtime dataFrame, int componentType) {
        return Single.fromCallable(new BadgeIdsRealtimeCallable(dataFrame))
                .flatMapCompletable(badgeIdsRealtime -> onBadgeIdsRealtime(componentType, badgeIdsRealtime));
    }

    /**
     * An event id of -1 keeps UpdateItemListEvent from being posted, since handleItemListResponse
     * posts only for positive ids.
     */
    private Single<List<Item>> handleItemListResponse(List<ItemJsonApi> jsonApiList) {
        return handleItemListResponse(jsonApiList, -1L);
    }

    /**
     * -1 and false: no UpdateSessionListEvent is posted and no session is flagged as updated.
     */
    private Single<List<Session>> handleSessionListResponse(List<SessionJsonApi> jsonApiList) {
        return handleSessionListResponse(jsonApiList, -1L, false);
    }

    /**
     * Builds, without running them, one deferred step per realtime node of the event. Most entries
     * give RealTimeManager a full-list handler and a single-item handler, with null where no
     * full-list handler is given. Nodes sit below two bases. rootRef holds announcement,
     * session_rating, component, notify_user/component, region, description, social_account,
     * web_item, live_stream and map. postRef holds post, comment, post_comment, post_like,
     * session, session_join, item and track. reset goes to every registration.
     */
    private synchronized List<Single<Boolean>> initChangeListenerList(final long eventId, boolean reset) {
        // Define list to compute.
        List<Single<Boolean>> singles = new ArrayList<>();

        final DatabaseReference rootRef = getDatabaseReferenceEventDependentEventId(eventId);
        // With the key v4, the path is root/v4/event_dependent/<eventId>, the base for the newer
        // nodes.
        final DatabaseReference postRef = getDatabaseReferenceEventDependentEventId(eventId, "v4");

        // Announcement
        addSingleList(singles, eventId, Announcement.class, RealTimeManager.addItemChangeListenersCompletable(rootRef.child("announcement"), Announcement.class,
                realTime -> getAnnouncements(realTime.getEventId(), realTime.getComponentId())
                        .ignoreElement(),
                realTime -> getAnnouncement(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                        .ignoreElement(), getUser(), reset));

        // Post
        addSingleList(singles, eventId, Post.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("post"), Post.class, CreatedAtRealtime.class,
                postRealtimeModel -> removeComponentWithItsMembers(postRealtimeModel.getComponentId())
                        .andThen(getPostList("", postRealtimeModel.getEventId(), postRealtimeModel.getComponentId()))
                        .ignoreElement(),
                postRealtimeModel -> Completable.create(emitter -> {
                    // A single changed post only posts its timestamp for listeners on the bus;
                    // nothing is fetched or stored. A full-list change instead drops the wall
                    // component with all its posts and reloads the first page.
                    postBusEvent(new PostTimestampEvent(postRealtimeModel));
                    emitter.onComplete();
                }),
                getUser(), reset));

        // Comment
        addSingleList(singles, eventId, Comment.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("comment"), Comment.class, CommentCreatedAtRealtime.class,
                null, postRealtimeModel -> Completable.create(emitter -> {
                    // Comment changes only post CommentTimestampEvent; this node has no full-list
                    // handler and stores nothing.
                    postBusEvent(new CommentTimestampEvent(postRealtimeModel));
                    emitter.onComplete();
                }), getUser(), reset));

        // Post comment
        addSingleList(singles, eventId, PostComment.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("post_comment"), Post.class, PostComment.class,
                null, input -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm result) {
                        // Only a post already stored in Realm is touched; comment counts for posts
                        // never loaded are dropped until the post itself is fetched.
                        Post post = RealmInteractorImpl.getAndCopyFromRealmById(result, Post.class, input.getId());
                        if (post != null) {
                            // Update post comment count
                            post.setCommentCount(input.getCommentCount());
                            // Update post in realm
                            RealmInteractorImpl.copyToRealmOrUpdateSync(post);
                        }
                    }
                }), getUser(), reset));

        // Post like
        addSingleList(singles, eventId, PostLike.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("post_like"), Post.class, PostLike.class,
                null,
                input -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm result) {
                        // Same rule as the comment count: only the like count of a stored post
                        // changes, and the post is written back synchronously.
                        Post post = RealmInteractorImpl.getAndCopyFromRealmById(result, Post.class, input.getId());
                        if (post != null) {
                            // Update post like count
                            post.setLikeCount(input.getLikeCount());
                            // Update post in realm
                            RealmInteractorImpl.copyToRealmOrUpdateSync(post);
                        }
                    }
                }), getUser(), reset));


        // Session
        addSingleList(singles, eventId, Session.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("session"), Session.class, BadgeIdsRealtime.class,
                null,
                realTime -> handleBadgeIdsRealtimeTask(realTime, 2),
                getUser(), reset));

        // Session join
        addSingleList(singles, eventId, SessionJoin.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("session_join"), Session.class, SessionJoin.class,
                null,
                sessionJoin -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm result) {
                        // Only a stored session gets the new attendee count; unknown sessions are
                        // ignored.
                        Session session = RealmInteractorImpl.getAndCopyFromRealmById(result, Session.class, sessionJoin.getId());
                        if (session != null) {
                            // Update session attendee count
                            session.setAttendeeCount(sessionJoin.getAttendeeCount());
                            // Update session in realm
                            RealmInteractorImpl.copyToRealmOrUpdateSync(session);
                        }
                    }
                }), getUser(), reset));

        // Session rating
        addSingleList(singles, eventId, SessionRating.class, RealTimeManager.addItemChangeListenersCompletable(rootRef.child("session_rating"), Session.class, SessionRating.class,
                null,
                sessionRating -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm result) {
                        // Average and count are taken from the same realtime entry and written in
                        // one save.
                        Session session = RealmInteractorImpl.getAndCopyFromRealmById(result, Session.class, sessionRating.getId());
                        if (session != null) {
                            // Update session rating
                            session.setAverageRating(sessionRating.getAverageRating());
                            session.setRatingCount(sessionRating.getRatingCount());
                            // Update session in realm
                            RealmInteractorImpl.copyToRealmOrUpdateSync(session);
                        }
                    }
                }), getUser(), reset));

        // Component
        addSingleList(singles, eventId, Component.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("component"), Component.class,
                        realTime -> getComponents(realTime.getEventId())
                                .flatMapCompletable(components -> {
                                    // Collect fetches for components of type 13
                                    List<Single<Component>> compSingles = new ArrayList<>();
                                    // Only components of type 13, the type
                                    // executeFetchingComponent sends to getQrItem, get a further
                                    // fetch after the list changes. Other types are stored by
                                    // getComponents and not fetched further.
                                    for (Component component : components) {
                                        if (13 == component.getTypeId()) {
                                            Event event = component.getEvent();
                                            // A component without a linked event is skipped, since
                                            // executeFetchingComponent needs the event for its id.
                                            if (event != null) {
                                                compSingles.add(executeFetchingComponent(event, component));
                                            }
                                        }
                                    }
                                    // Run the fetches if there are any, else complete
                                    if (ListUtils.isNotEmpty(compSingles)) {
                                        // concat runs the QR fetches one at a time. lastOrError
                                        // cannot meet an empty sequence here because of the
                                        // isNotEmpty check just above.
                                        return Single.concat(compSingles)
                                                .lastOrError()
                                                .ignoreElement();
                                    }
                                    return Completable.complete();
                                }),

                        realTime -> getComponent(realTime.getEventId(), realTime.getId())
                                .flatMap(component -> {
                                    // Single-component change: the component is refetched and
                                    // stored, and a type 13 component also gets its QR item
                                    // fetched.
                                    if (13 == component.getTypeId()) {
                                        Event event = component.getEvent();
                                        if (event != null) {
                                            return executeFetchingComponent(event, component);
                                        }
                                    }
                                    return Single.just(component);
                                })
                                .ignoreElement(),
                        getUser(), reset));


        // Notify user component
        addSingleList(singles, eventId, ComponentNotify.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("notify_user").child("component"), ComponentNotify.class,
                        realTime -> getComponents(realTime.getEventId())
                                .ignoreElement(),

                        realTime -> getComponent(realTime.getEventId(), realTime.getId())
                                .flatMapCompletable(component -> {
                                    // Listeners on the bus are told only when the entry's notify
                                    // flag is set; getComponent has stored the component either
                                    // way.
                                    if (realTime.isNotifyUser()) {
                                        // Update component
                                        postBusEvent(new UpdateComponentEvent(component, false, true));
                                    }
                                    return Completable.complete();
                                }),

                        getUser(), reset));

        // Item
        addSingleList(singles, eventId, Item.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("item"), Item.class, BadgeIdsRealtime.class,
                null,
                realTime -> handleBadgeIdsRealtimeTask(realTime, 6),
                getUser(), reset));

        // Track
        addSingleList(singles, eventId, Track.class,
                RealTimeManager.addItemChangeListenersCompletable(postRef.child("track"), Track.class,
                        realTime -> getTracks(realTime.getEventId(), realTime.getComponentId())
                                .ignoreElement(),

                        realTime -> getTrack(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                                .ignoreElement(),
                        getUser(), reset));

        // Region
        addSingleList(singles, eventId, Region.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("region"), Region.class,
                        realTime -> getRegions(realTime.getEventId(), realTime.getComponentId())
                                .ignoreElement(),

                        realTime -> getRegion(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                                .ignoreElement(),
                        getUser(), reset));

        // Description
        addSingleList(singles, eventId, Description.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("description"), Description.class, null,
                        realTime -> getEventDetail(realTime.getEventId())
                                .flatMap(this::getEventOverview)
                                .ignoreElement(),
                        getUser(), reset));

        // Social account
        addSingleList(singles, eventId, SocialAccount.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("social_account"), SocialAccount.class,
                        realTime -> getSocialAccounts(realTime.getEventId(), realTime.getComponentId())
                                .ignoreElement(),

                        realTime -> getSocialAccount(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                                .ignoreElement(),
                        getUser(), reset));

        // Web item
        addSingleList(singles, eventId, WebItem.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("web_item"), WebItem.class, null,

                        realTime -> getWebItem(realTime.getEventId(), realTime.getComponentId())
                                .ignoreElement(),
                        getUser(), reset));

        // LiveStream
        addSingleList(singles, eventId, LiveStream.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("live_stream"), LiveStream.class, null,
                        realTime -> getLiveStream(realTime.getEventId(), realTime.getComponentId())
                                .ignoreElement(),
                        getUser(), reset));

        // Map
        addSingleList(singles, eventId, Map.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("map"), Map.class,
                        realTime -> getMaps(realTime.getEventId(), realTime.getComponentId())
                                .ignoreElement(),
                        realTime -> getMap(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                                .ignoreElement(),
                        getUser(), reset));

        // Every step is still cold. onEventDependentListenersAttached concatenates and subscribes
        // them in this list order.
        return singles;
    }

    /**
     * Runs the listener steps in order. cancelLeftUnusedListeners is the flag passed as reset to
     * every registration. An empty step list would make lastOrError fail with
     * NoSuchElementException, which onEventDependentListenersError turns into success.
     */
    private CompletableSource onEventDependentListenersAttached(long eventId, boolean cancelLeftUnusedListeners, DatabaseReference ignore) throws Exception {
        return Single.concat(initChangeListenerList(eventId, cancelLeftUnusedListeners)).lastOrError().ignoreElement();
    }

    /**
     * NoSuchElementException comes from lastOrError on an empty sequence, so it counts as nothing
     * to attach rather than a failure. Anything else is logged and passed on.
     */
    private CompletableSource onEventDependentListenersError(Throwable e) throws Exception {
        Logger.error(TAG, "addEventDependentChangeListenersAsync apply: ", e);
        if (e instanceof NoSuchElementException)
            return Completable.complete();
        return Completable.error(e);
    }

    /**
     * Emits the event's node below the default event-dependent reference.
     */
    private void createEventDependentReference(long eventId, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(getDatabaseReferenceEventDependent()
                .child(String.valueOf(eventId)));
    }

    // Without the check, the reference is passed on after a two second delay
    private Single<DatabaseReference> attachEventDependentListeners(boolean checkReference, long eventId, DatabaseReference reference) throws Exception {
        // checkReference receives the hardRefresh flag. After a full load, attachEventListeners
        // passes true and markReadAtFirst stamps the boards at once. subscribeToEvent passes false
        // and only gets the delay.
        return checkReference
                ? Single.create(emitter -> markReadAtFirst(eventId, reference, emitter))
                : Completable.timer(2L, TimeUnit.SECONDS, Schedulers.computation()).andThen(Single.just(reference));
    }

    /**
     * Same rule as onEventDependentListenersError, applied to the global listener chain.
     */
    private CompletableSource onGlobalChangeListenersError(Throwable e) throws Exception {
        Logger.error(TAG, "addGlobalChangeListeners apply: ", e);
        if (e instanceof NoSuchElementException)
            return Completable.complete();
        return Completable.error(e);
    }

    private Boolean shouldWatch(long eventId, Class inputClass) throws Exception {
        return willContinue(eventId, inputClass);
    }

    private SingleSource watchEventId(Completable completable, long eventId, Class inputClass, Boolean willContinue) throws Exception {
        // The completable is subscribed only when willContinue is true. Errors go to
        // recoverAddSingleList before the TRUE default.
        if (willContinue)
            return completable
                    .onErrorResumeNext(e -> recoverAddSingleList(eventId, inputClass, e))
                    .toSingleDefault(Boolean.TRUE);

        // A repeat subscription also reports TRUE, so a caller cannot tell a freshly attached
        // listener from one skipped as already present.
        Logger.log(TAG, "addSingleList: change listener ALREADY ADDED to eventId: " + eventId + " inputClass: " + inputClass);
        return Single.just(Boolean.TRUE);
    }

    /**
     * Emits the store URL only when the build is not a developing build, both version strings are
     * non-empty, and TextUtilsFrame.compareVersions(serverVersion, appVersion) returns 1. Every
     * other case, including a missing version block, emits an empty string.
     */
    private Single<String> handleVersionCheckResponse(VersionCheckResponse response) throws Exception {
        Version version = response.getVersion();
        if (version != null) {
            String serverVersion = version.getCurrentAndroidVersion();
            String appVersion = AppInfoHelper.getVersionName();

            Logger.log(TAG, "checkAppVersion: serverVersion: " + serverVersion + " appVersion: " + appVersion);

            if (!ResourceHelper.getBoolean(R.bool.is_developing)
                    && (TextUtilsFrame.isNotEmpty(serverVersion) && TextUtilsFrame.isNotEmpty(appVersion))) {
                return Single.just(TextUtilsFrame.compareVersions(serverVersion, appVersion) == 1
                        ? version.getPlayStoreUrl()
                        : "");
            }
        }

        return Single.just("");
    }

    /**
     * Offline and server errors give an empty string, so a failing check looks the same as no
     * newer version; other errors reach the caller.
     */
    private Single<String> handleVersionCheckError(Throwable e) throws Exception {
        Logger.error(TAG, "checkAppVersion: apply: ", e);
        if (OfflineErrorManager.isOfflineError(e) || InternalServerErrorManager.checkIfServerError(e))
            return Single.just("");
        return Single.error(e);
    }

    /**
     * Stores each badge result at the next index. The counter is a one-element array because a
     * lambda cannot assign a captured local. concat delivers results in order, so index 0 is
     * track, 1 announcement, 2 component and 3 attendee.
     */
    private void collectBadgeUpdateResult(boolean[] updatedArray, int[] i, Boolean eventUpdated) throws Exception {
        synchronized (this) {
            updatedArray[i[0]] = eventUpdated;
            i[0]++;
        }
    }

    /**
     * If any of the four updates found entries, the event and its overview are fetched again and
     * (true, event) is emitted; otherwise (false, null). For results [false, true, false, false],
     * the component update alone triggers the refetch.
     */
    private SingleSource finishBadgeUpdate(boolean[] updatedArray, long eventId, Boolean ignore) throws Exception {
        boolean fetchNew = false;
        for (boolean eventUpdated : updatedArray)
            if (eventUpdated) {
                fetchNew = true;
                break;
            }

        Logger.log(TAG, "checkBadgeUpdate: fetchNew: " + fetchNew);
        if (fetchNew)
            return getEventDetail(eventId).flatMap(event -> fetchOverviewAndSet(event));
        else
            return Single.just(new Pair<>(Boolean.FALSE, null));
    }

    /**
     * The per-user node under user_dependent/<userId> is read only when the shared hard_refresh
     * node found nothing. With no signed-in user, the FALSE from the first check stands.
     */
    private SingleSource handleHardRefreshResult(long eventId, OnAsyncSetter progressListener, Boolean hardRefresh) throws Exception {
        if (!hardRefresh) {
            User user = getUser();
            if (user != null)
                return checkHardRefresh(eventId, getDatabaseReferenceUserDependent()
                        .child(String.valueOf(user.getId())), progressListener);
        }
        return Single.just(hardRefresh);
    }

    /**
     * The second argument is the stored board value from getUserBoardFromLocal, whatever its name.
     */
    private Single<DataSnapshot> fetchHardRefreshBoard(DatabaseReference databaseReference, Long eventId) throws Exception {
        return Single.create(emitter -> fetchHardRefreshSingleItems(databaseReference, eventId, emitter));
    }

    /**
     * Children arrive in last_updated_at order, so the loop keeps the newest entry, and one hard
     * refresh covers every pending one. The caller passes the event id first and the user id
     * fourth; both go on in those positions to completeHardRefresh, which names them as event id
     * and user id. An empty snapshot emits FALSE.
     */
    private SingleSource handleHardRefreshSnapshot(long userId, OnAsyncSetter progressListener, DatabaseReference deviceDatabaseReference, long eventId, DataSnapshot dataSnapshot) throws Exception {
        if (dataSnapshot.getChildrenCount() > 0) {
            DataSnapshot lastDataSnapshot = null;
            for (DataSnapshot snap : dataSnapshot.getChildren()) {
                lastDataSnapshot = snap;
            }
            return RealTimeManager.getObject(lastDataSnapshot, RealTime.class).flatMap(realTime -> completeHardRefresh(userId, progressListener, deviceDatabaseReference, eventId, realTime));
        } else return Single.just(Boolean.FALSE);
    }

    /**
     * Picks every stored event missing from the RealmMyEvents list. When there is no RealmMyEvents
     * record or its list is empty, every stored event is picked. The removal completables are only
     * built here, and deleteDeprecatedEvents subscribes them after this Realm has closed.
     */
    private void emitDeprecatedEvents(SingleEmitter emitter) throws Exception {
        List<Completable> requestList = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Event> domainResultList = realm.where(Event.class).findAll();
            if (ListUtils.isNotEmpty(domainResultList)) {
                RealmMyEvents myEvents = RealmInteractorImpl.getLastObject(realm, RealmMyEvents.class);
                if (myEvents != null) {
                    List<Event> eventList = myEvents.getEvents();
                    if (ListUtils.isNotEmpty(eventList)) {
                        for (Event eachEvent : domainResultList) {
                            if (!eventList.contains(eachEvent))
                                requestList.add(removeEventCompletely(eachEvent.getId()));
                        }
                        emitter.onSuccess(requestList);
                        return;
                    }
                }

                // remove all as wholly deprecated
                for (Event eachEvent : domainResultList) {
                    requestList.add(removeEventCompletely(eachEvent.getId()));
                }
            }
        }
        emitter.onSuccess(requestList);
    }

    /**
     * The second argument is the stored board value; listenBadgeUpdate reads the entries newer
     * than it.
     */
    private Single<DataSnapshot> loadBadgeSnapshot(DatabaseReference database, Long eventId) throws Exception {
        return Single.create(emitter -> listenBadgeUpdate(database, eventId, emitter));
    }

    /**
     * Runs runBadgeUpdate for each entry, one after another in last_updated_at order. It emits
     * TRUE when there was at least one entry, even if some updates yielded FALSE, and FALSE for an
     * empty snapshot. An error from one entry stops the ones after it.
     */
    private SingleSource applyBadgeSnapshot(Class inputClass, OnAsyncGetter badgeKeyGetter, DatabaseReference databaseReference, String eventIdString, User user, DataSnapshot keySet) throws Exception {
        if (keySet.getChildrenCount() > 0) {
            List<Single<Boolean>> requestList = new ArrayList<>();
            for (DataSnapshot eachKey : keySet.getChildren()) {
                Single<RealTime> request = RealTimeManager.getObject(eachKey, inputClass);
                requestList.add(request.flatMap(realTime -> runBadgeUpdate(badgeKeyGetter, databaseReference, eventIdString, user, realTime)));
            }
            return Single.concat(requestList).lastOrError().map(ignore -> Boolean.TRUE);
        } else return Single.just(Boolean.FALSE);
    }

    /**
     * Errors that RealTimeManager accepts count as success, so completeHardRefresh still moves the
     * board forward. IllegalArgumentException and OnPurposeException give FALSE, which leaves the
     * board so the same entry is read again at the next check.
     */
    private SingleSource onHardRefreshError(Throwable e) throws Exception {
        Logger.log(TAG, "doHardRefresh apply() called with: throwable = [" + e + "]");
        if (RealTimeManager.isAcceptableError(e)) {
            return Single.just(Boolean.TRUE);
        } else if (e instanceof IllegalArgumentException || e instanceof OnPurposeException) {
            return Single.just(Boolean.FALSE);
        } else {
            return Single.error(e);
        }
    }

    /**
     * A positive eventId lets handleItemListResponse post UpdateItemListEvent for a non-empty
     * result.
     */
    private SingleSource prepareFetchedItems(long eventId, List itemList) throws Exception {
        return handleItemListResponse(itemList, eventId);
    }

    private SingleSource prepareFetchedSessions(long eventId, long lastTimestamp, List sessionList) throws Exception {
        // A positive lastTimestamp (a difference fetch) marks the sessions updated; zero or
        // negative does not.
        return handleSessionListResponse(sessionList, eventId, lastTimestamp > 0L);
    }

    private SingleSource toAnnouncementNodes(List nodeList) throws Exception {
        Logger.log(TAG, "getAnnouncementListGraphQl: nodeList: " + nodeList);
        return Single.just(nodeList);
    }

    /**
     * Builds the attendee request. When keyword is non-empty it is only appended to the path, and
     * all four filters stay null. Otherwise a non-empty badgeIds becomes the keyword filter, and
     * showAll sends the deprecated flag TRUE and skips badge filtering. sortBy 1 gives first_name,
     * 3 title, 4 company, and any other value no sort.
     */
    private SingleSource requestAttendeeList(long eventId, String keyword, String badgeIds, boolean showAll, List badgeList, int sortBy, EventService service) throws Exception {
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm -> badgesCopyForRealm(eventId, realm))
                .flatMap(updatedBadgeList -> {
                    String url = String.format("v4/events/%1$s/attendees", eventId) + (TextUtilsFrame.isNotEmpty(keyword) ? keyword : "");
                    String sort = null;
                    String modifiedKeyword = null;
                    String companyFilter = null;
                    Boolean deprecated = null;

                    if (!TextUtilsFrame.isNotEmpty(keyword)) {
                        modifiedKeyword = TextUtilsFrame.isNotEmpty(badgeIds)
                                ? badgeIds
                                : null;

                        if (showAll) {
                            deprecated = Boolean.TRUE;
                        } else {
                            boolean hasChange = false;

                            // A badge filter is sent only when the selection leaves out at least
                            // one of the event's badges; with every badge selected, companyFilter
                            // stays null.
                            if (ListUtils.isNotEmpty(badgeList)) {
                                for (Badge eachBadge : (List<Badge>) updatedBadgeList) {
                                    // a no-track badge counts as selected when any selected badge is no-track
                                    if (eachBadge.isNoTrack()) {
                                        boolean selectedNoTrack = false;
                                        for (Object selected : badgeList) {
                                            if (((Badge) selected).isNoTrack()) {
                                                selectedNoTrack = true;
                                                break;
                                            }
                                        }
                                        if (selectedNoTrack)
                                            continue;
                                    }

                                    if (!badgeList.contains(eachBadge)) {
                                        hasChange = true;
                                        break;
                                    }
                                }

                                if (hasChange) {
                                    StringJoinerFrame sj = new StringJoinerFrame(",");
                                    // The caller's badge list is sorted in place by id before
                                    // joining, and a no-track badge is sent as -1. Example: the
                                    // event has badges 3 (no-track), 5 and 8, and 8 and 3 are
                                    // selected. Badge 5 is missing, so the selection sorts to 3, 8
                                    // and companyFilter becomes -1,8.
                                    Collections.sort((List<Badge>) badgeList, (o1, o2) -> Long.compare(o1.getId(), o2.getId()));

                                    for (Badge badge : (List<Badge>) badgeList) {
                                        sj.add(String.valueOf(badge.isNoTrack() ? -1L : badge.getId()));
                                    }

                                    String extract = sj.toString();
                                    if (TextUtilsFrame.isNotEmpty(extract))
                                        companyFilter = extract;
                                }
                            }

                        }

                        // sortBy 1 is handled in the else branch; inside the switch only 3 and 4
                        // set a sort, and any other value leaves sort null.
                        if (sortBy != 1) {
                            switch (sortBy) {
                                case 3: {
                                    sort = "title";
                                    break;
                                }

                                case 4: {
                                    sort = "company";
                                    break;
                                }

                            }
                        } else {
                            sort = "first_name";
                        }
                    }

                    return service.getAttendeeListJsonApi(url, modifiedKeyword, companyFilter, sort, deprecated).singleOrError();
                });
    }

    /**
     * Maps the page and merges stored attendee state. When the flag is set, holder type 1 for the
     * id is emptied before this page is inserted; with the flag false the page is added to what
     * the holder already has. The id comes from the sponsorType slot of getAttendeeListPage. The
     * page is wrapped with its meta and links.
     */
    private SingleSource toAttendeePaginationHolder(boolean jsonApi, long eventId, CarbonArrayDocument response) throws Exception {
        return Single.just(Attendee.fromJsonApi(response))
                .flatMap(attendeeList -> Single.just(AttendeeHelper.updateAttendeeListFromRealm(attendeeList)))
                .flatMap(attendeeList -> removeAttendeesIfNeeded(jsonApi, eventId, (List) attendeeList))
                .flatMap(persisted -> insertAttendees(eventId, (List) persisted))
                .flatMap(attendeeList -> Single.just(new PaginationHolder<>((List) attendeeList, response.getMetaJsonApi(), response.getLinkJsonApi())));
    }

    /**
     * Newest first. The component and its event are read through a second Realm that closes before
     * the results are emitted. Only the timezone string leaves it, and the query stays on the
     * caller's Realm. Without a component, event, location or timezone, no time filter is added.
     */
    private void loadComponentAnnouncements(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Announcement> query = getComponentItemsQuery(Announcement.class, realm, componentId)
                .sort("postTime", Sort.DESCENDING);

        // Announcement hides all its posts,
        // which has postTime after local time of event location
        try (Realm threadsafeRealm = Realm.getDefaultInstance()) {
            Component component = RealmInteractorImpl.getAndCopyFromRealmById(threadsafeRealm, Component.class, componentId);
            if (component != null) {
                Event event = component.getEvent(threadsafeRealm);
                if (event != null) {
                    EventLocation eventLocation = event.getEventLocation();
                    if (eventLocation != null) {
                        String timezone = eventLocation.getTimezone();
                        if (TextUtilsFrame.isNotEmpty(timezone))
                            query = query.lessThan("postTime", DateHelper.getCurrentTimeInTimezone(timezone));
                    }
                }
            }
        }

        emitter.onSuccess(query.findAll());
    }

    /**
     * Banned attendees are left out.
     */
    private void loadComponentAttendees(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Attendee> query = getComponentItemsQuery(Attendee.class, realm, componentId)
                .equalTo("isBanned", Boolean.FALSE);
        emitter.onSuccess(query.findAll());
    }

    /**
     * Ordered by orderValue ascending, the same order used for maps and for items across an event.
     */
    private void loadComponentItems(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Item> query = getComponentItemsQuery(Item.class, realm, componentId)
                .sort("orderValue", Sort.ASCENDING);
        emitter.onSuccess(query.findAll());
    }

    private void loadComponentLiveStreamList(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<LiveStream> query = getComponentItemsQuery(LiveStream.class, realm, componentId);
        emitter.onSuccess(query.findAll());
    }

    private void loadComponentMaps(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Map> query = getComponentItemsQuery(Map.class, realm, componentId)
                .sort("orderValue", Sort.ASCENDING);
        emitter.onSuccess(query.findAll());
    }

    /**
     * Newest first, with reported posts excluded. A limit of 0 or below means no limit, and a
     * postBeforeTime of 0 or below means no time bound, which is what the -1 defaults of
     * getComponentPosts give. Passing the createdAt of the oldest post shown returns the next
     * older ones.
     */
    private void emitComponentPosts(Realm realm, long componentId, int limit, long postBeforeTime, SingleEmitter emitter) throws Exception {
        RealmQuery<Post> query = getComponentItemsQuery(Post.class, realm, componentId)
                .equalTo("isReporting", Boolean.FALSE) // excluding reported posts
                .sort("createdAt", Sort.DESCENDING);
        if (limit > 0)
            query = query.limit(limit);

        if (postBeforeTime > 0L)
            query = query.lessThan("createdAt", postBeforeTime);

        emitter.onSuccess(query.findAll());
    }

    private void loadComponentRegions(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Region> query = getComponentItemsQuery(Region.class, realm, componentId);
        emitter.onSuccess(query.findAll());
    }

    private void loadComponentSessions(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery query = getSessionsQuery(realm)
                .equalTo("componentId", Long.valueOf(componentId));
        emitter.onSuccess(query.findAll());
    }

    private void loadComponentSocialAccountList(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        // Sorted by id so the account order stays stable between loads.
        RealmQuery<SocialAccount> query = getComponentItemsQuery(SocialAccount.class, realm, componentId)
                .sort("id", Sort.ASCENDING);
        emitter.onSuccess(query.findAll());
    }

    private void loadComponentTracks(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Track> query = getComponentItemsQuery(Track.class, realm, componentId);
        emitter.onSuccess(query.findAll());
    }

    private void loadComponentWebItems(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<WebItem> query = getComponentItemsQuery(WebItem.class, realm, componentId);
        emitter.onSuccess(query.findAll());
    }

    private void emitComponents(Realm realm, long eventId, SingleEmitter emitter) throws Exception {
        RealmQuery<Component> query = getComponentsQuery(realm, eventId);
        emitter.onSuccess(query.findAll());
    }

    /**
     * Finds the event's announcement components, type 4, with the given hidden flag;
     * syncEventAnnouncements then reads their announcements.
     */
    private void emitLocalEventAnnouncements(Realm realm, long eventId, boolean sessionOnly, SingleEmitter emitter) throws Exception {
        RealmQuery<Component> componentQuery = getComponentsQuery(realm, eventId, sessionOnly)
                .equalTo("typeId", Integer.valueOf(4));
        emitter.onSuccess(componentQuery.findAll());
    }

    /**
     * Collects the announcements of the given components across the event. The cut at the event
     * location's current time is taken from the event itself here rather than from a component.
     */
    private SingleSource syncEventAnnouncements(Realm realm, long eventId, RealmResults componentResults) throws Exception {
        RealmQuery<Announcement> query = realm.where(Announcement.class)
                .sort("postTime", Sort.DESCENDING);

        // Announcement hides all its posts,
        // which has postTime after local time of event location
        try (Realm threadsafeRealm = Realm.getDefaultInstance()) {
            Event event = RealmInteractorImpl.getAndCopyFromRealmById(threadsafeRealm, Event.class, eventId);
            if (event != null) {
                EventLocation eventLocation = event.getEventLocation();
                if (eventLocation != null) {
                    String timezone = eventLocation.getTimezone();
                    if (TextUtilsFrame.isNotEmpty(timezone))
                        query = query.lessThan("postTime", DateHelper.getCurrentTimeInTimezone(timezone));
                }
            }
        }

        return Single.just(filterByComponentId(componentResults, query).findAll());
    }

    /**
     * Attendee components are type 3, matched with the given hidden flag.
     */
    private RealmResults<Component> findLocalEventAttendees(Realm realm, long eventId, boolean sessionOnly) throws Exception {
        RealmQuery<Component> componentQuery = getComponentsQuery(realm, eventId, sessionOnly)
                .equalTo("typeId", Integer.valueOf(3));
        return componentQuery.findAll();
    }

    /**
     * Banned attendees are excluded after the component filter, so the condition applies to the
     * whole OR group.
     */
    private Single<RealmQuery<Attendee>> toEventAttendeesQuery(Realm realm, RealmResults componentResults) throws Exception {
        RealmQuery<Attendee> query = filterByComponentId(componentResults, realm.where(Attendee.class))
                .equalTo("isBanned", Boolean.FALSE);
        return Single.just(query);
    }

    /**
     * The community check runs after every detail load so the hasCommunity flag follows the stored
     * events; the event passes through unchanged.
     */
    private SingleSource handleEventDetail(Event eventDetail) throws Exception {
        return checkHasCommunity().andThen(Single.just(eventDetail));
    }

    private SingleSource onEventDetailLoaded(Event eventDetail) throws Exception {
        return checkHasCommunity().andThen(Single.just(eventDetail));
    }

    /**
     * typeId is whatever int the caller passes as the item component type.
     */
    private void emitLocalEventItems(Realm realm, long eventId, boolean sessionOnly, int typeId, SingleEmitter emitter) throws Exception {
        RealmQuery<Component> componentQuery = getComponentsQuery(realm, eventId, sessionOnly)
                .equalTo("typeId", Integer.valueOf(typeId));
        emitter.onSuccess(componentQuery.findAll());
    }

    /**
     * Items of every matching component, ordered by orderValue.
     */
    private SingleSource syncEventItems(Realm realm, RealmResults componentResults) throws Exception {
        RealmQuery<Item> query = filterByComponentId(componentResults, realm.where(Item.class)
                .sort("orderValue", Sort.ASCENDING));
        return Single.just(query.findAll());
    }

    /**
     * Session components are type 2.
     */
    private void emitLocalEventSessions(Realm realm, long eventId, boolean sessionOnly, SingleEmitter emitter) throws Exception {
        RealmQuery<Component> componentQuery = getComponentsQuery(realm, eventId, sessionOnly)
                .equalTo("typeId", Integer.valueOf(2));
        emitter.onSuccess(componentQuery.findAll());
    }

    /**
     * Sessions of every matching component, still ordered by start time.
     */
    private SingleSource syncEventSessions(Realm realm, RealmResults componentResults) throws Exception {
        RealmQuery query = filterByComponentId(componentResults, getSessionsQuery(realm));
        return Single.just(query.findAll());
    }

    /**
     * Replaces the cached event list with the given one. The steps run in this order: deprecated
     * events are deleted, the others take their stored state, the new list is stored, then the
     * community check runs. The result is always the input list.
     */
    private Single<List<Event>> cacheFetchedEvents(List<Event> list) throws Exception {

        // The RealmList copy is what loadAllEventList stores; the plain list is what the caller
        // gets back.
        RealmList<Event> allEvents = new RealmList<>();
        allEvents.addAll(list);

        return deleteDeprecatedEvents()
                .andThen(Completable.fromAction(() -> EventHelper.updateMidiEventListFromRealm(list)))
                .andThen(realmInteractor.loadAllEventList(allEvents))
                .andThen(checkHasCommunity())
                .andThen(Single.just(list));
    }

    /**
     * Stores the list as the RealmFeaturedEvents record and passes the list on.
     */
    private Single<List<Event>> handleFeaturedEvents(List<Event> list) throws Exception {

        Logger.debug(TAG, "flatMap events to realm called");

        RealmList<Event> realmEventList = new RealmList<>();
        realmEventList.addAll(list);

        return realmInteractor.loadFeaturedEvents(new RealmFeaturedEvents(realmEventList))
                .andThen(Single.just(list));
    }

    /**
     * Only offline errors and IllegalStateException may fall back. Then the last stored featured
     * list is copied out of Realm and returned if it is non-empty. A missing record, a null list
     * or an empty copy leaves the original error in place.
     */
    private Single<List<Event>> handleFeaturedEventsError(Throwable throwable) throws Exception {

        Logger.debug(TAG, "apply() called with: throwable = [" + throwable + "]");

        if (OfflineErrorManager.isOfflineError(throwable) || throwable instanceof IllegalStateException)
            try (Realm realm = Realm.getDefaultInstance()) {

                RealmFeaturedEvents lastObject = RealmInteractorImpl.getLastObject(realm, RealmFeaturedEvents.class);

                if (lastObject == null)
                    return Single.error(throwable);

                List events = lastObject.getEvents();

                if (events == null)
                    return Single.error(throwable);

                ArrayList eventList = RealmInteractorImpl.copyArrayListProperties(realm, events);

                if (ListUtils.isNotEmpty(eventList))
                    return Single.just(eventList);
            }

        return Single.error(throwable);
    }

    /**
     * Emits the holder's attendees in a new list when attendeeHolderInteractor finds a holder. A
     * Single accepts only its first success, so the empty list emitted afterwards takes effect
     * only when no holder was found.
     */
    private void emitHolderAttendeesCopy(final Realm realm, final int holderType, final long holderId, final long parentId, final SingleEmitter emitter) throws Exception {

        AttendeeHolder attendeeHolder = attendeeHolderInteractor.getAttendeeHolder(realm, holderType, holderId, parentId);

        if (attendeeHolder != null) {
            emitter.onSuccess(new ArrayList<>(attendeeHolder.getAttendeeList()));
        }

        emitter.onSuccess(new ArrayList<>());
    }

    private Single<List<Item>> fetchItemsDifference(long eventId, long componentId, Long lastUpdatedAt) throws Exception {

        return fetchAndPrepareItems(eventId, componentId, lastUpdatedAt);
    }

    /**
     * A failed difference fetch is logged and yields an empty list, so callers see no change
     * instead of an error.
     */
    private Single<List<Item>> handleItemsDifferenceError(Throwable throwable) throws Exception {

        Logger.error(TAG, "getItemsDifference: ", throwable);

        return Single.just(new ArrayList<>());
    }

    /**
     * Any fetch error falls back to the stored attendee for the event; only when none is stored
     * does the error reach the caller.
     */
    private SingleSource handleMyAttendeeError(long eventId, Throwable throwable) throws Exception {

        Logger.error(TAG, "getMyAttendee: ", throwable);

        Attendee attendee = AttendeeHelper.getMyEventAttendee(eventId);

        if (attendee != null)
            return Single.just(attendee);

        return Single.error(throwable);
    }

    /**
     * Stores the fetched list as the RealmMyEvents record that emitDeprecatedEvents and
     * loadComponents later read.
     */
    private Single<List<Event>> handleMyEvents(List<Event> list) throws Exception {

        Logger.debug(TAG, "flatMap events to realm called");

        RealmList<Event> realmEventList = new RealmList<>();
        realmEventList.addAll(list);

        return realmInteractor.loadMyEvents(new RealmMyEvents(realmEventList))
                .andThen(Single.just(list));
    }

    /**
     * Unlike the featured list, every kind of error may fall back to the stored my-events list. If
     * nothing usable is stored, an empty RealmMyEvents record is written before the error is
     * passed on, so later reads find a record.
     */
    private Single<List<Event>> handleMyEventsError(Throwable throwable) throws Exception {

        Logger.debug(TAG, "apply() called with: throwable = [" + throwable + "]");

        try (Realm realm = Realm.getDefaultInstance()) {

            RealmMyEvents lastObject = RealmInteractorImpl.getLastObject(realm, RealmMyEvents.class);

            if (lastObject != null) {

                List events = lastObject.getEvents();

                if (events != null) {

                    ArrayList eventList = RealmInteractorImpl.copyArrayListProperties(realm, events);

                    if (ListUtils.isNotEmpty(eventList))
                        return Single.just(eventList);
                }
            }
        }

        // nothing cached: store an empty list and pass the error on
        return realmInteractor.loadMyEvents(new RealmMyEvents(new RealmList<Event>()))
                .andThen(Single.error(throwable));
    }

    private Single<List<Session>> fetchSessionsDifference(long eventId, long componentId, Long lastUpdatedAt) throws Exception {

        return fetchAndPrepareSessions(eventId, componentId, lastUpdatedAt);
    }

    /**
     * Same rule as the item difference: errors become an empty list.
     */
    private Single<List<Session>> recoverSessionsDifference(Throwable throwable) throws Exception {

        Logger.error(TAG, "getSessionsDifference: ", throwable);

        return Single.just(new ArrayList<>());
    }

    /**
     * For each of the three id arrays (reported, liked, commented) that is non-empty, the event's
     * holder is loaded or created, the ids are added to it, and it is saved. An empty array leaves
     * an existing holder as it is rather than clearing it.
     */
    private CompletableSource saveUserSpecificWall(final long eventId, final CarbonObjectDocument<WallUserSpecificJsonApi> wallUserSpecificResponse) throws Exception {

        return RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {

                synchronized (this) {

                    WallUserSpecificJsonApi resource = wallUserSpecificResponse.get();

                    if (resource != null) {

                        List interactedIds = Arrays.asList(resource.getReportedPostIds());
                        if (ListUtils.isNotEmpty(interactedIds)) {
                            ReportedPostIds postIdsHolder = WallHelper.getInteractedPostHolder(realm, ReportedPostIds.class, eventId);
                            if (postIdsHolder == null)
                                postIdsHolder = new ReportedPostIds(eventId);

                            postIdsHolder.addInteractedPostIdList(interactedIds);

                            RealmInteractorImpl.copyToRealmOrUpdateSync(postIdsHolder);
                        }

                        interactedIds = Arrays.asList(resource.getLikedPostIds());
                        if (ListUtils.isNotEmpty(interactedIds)) {
                            LikedPostIds postIdsHolder = WallHelper.getInteractedPostHolder(realm, LikedPostIds.class, eventId);
                            if (postIdsHolder == null)
                                postIdsHolder = new LikedPostIds(eventId);

                            postIdsHolder.addInteractedPostIdList(interactedIds);

                            RealmInteractorImpl.copyToRealmOrUpdateSync(postIdsHolder);
                        }

                        interactedIds = Arrays.asList(resource.getCommentedPostIds());
                        if (ListUtils.isNotEmpty(interactedIds)) {
                            CommentedPostIds postIdsHolder = WallHelper.getInteractedPostHolder(realm, CommentedPostIds.class, eventId);
                            if (postIdsHolder == null)
                                postIdsHolder = new CommentedPostIds(eventId);

                            postIdsHolder.addInteractedPostIdList(interactedIds);

                            RealmInteractorImpl.copyToRealmOrUpdateSync(postIdsHolder);
                        }
                    }
                }
            }
        });
    }

    /**
     * Failure is logged and Completable.complete() is returned in place of the error.
     */
    private CompletableSource onUserSpecificWallError(Throwable throwable) throws Exception {

        // Wall data is optional for a component load, so its failure completes instead of failing
        // the component.
        Logger.error(TAG, "getUserSpecificForWall: ", throwable);

        return Completable.complete();
    }

    private CompletableSource onUserSpecificItemExchangeListError(Throwable throwable) throws Exception {

        Logger.error(TAG, "getUserSpecificItemExchangeList: ", throwable);

        return Completable.complete();
    }

    private CompletableSource recoverUserSpecificSessionExchangeList(Throwable throwable) throws Exception {

        Logger.error(TAG, "getUserSpecificSessionExchangeList: ", throwable);

        return Completable.complete();
    }

    /**
     * MoshiHelper follows the next links from initialUrl and gathers the questions of all pages;
     * each page goes through the same getQaListJsonApi call.
     */
    private Single<List<QuestionJsonApi>> getWaitingQaListRecursive(String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<Single<CarbonArrayDocument<QuestionJsonApi>>, String>() {
            @Override
            public Single<CarbonArrayDocument<QuestionJsonApi>> onGet(String nextLink) {
                return eventServiceSingle.flatMap(eventService -> eventService.getQaListJsonApi(nextLink).singleOrError());
            }
        });
    }

    /**
     * Every event page is fetched through getEventListJsonApiPage and the resources are joined
     * into one list.
     */
    private SingleSource getWholeEventListByUrl(String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<Single<CarbonArrayDocument<MidiEventJsonApi>>, String>() {
            @Override
            public Single<CarbonArrayDocument<MidiEventJsonApi>> onGet(String nextLink) {

                return getEventListJsonApiPage(nextLink);
            }
        });
    }

    /**
     * Each page passes through EventHelper.handleResponseForDifference with the item key and ids
     * before it is gathered; true goes to the helper as its extra flag, as for sessions.
     */
    private SingleSource getWholeItemListByUrl(long eventId, long componentId, String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<Single<CarbonArrayDocument<ItemJsonApi>>, String>() {
            @Override
            public Single<CarbonArrayDocument<ItemJsonApi>> onGet(String nextLink) {

                return getItemListJsonApiPage(nextLink)
                        .flatMap(itemJsonApiCarbonArrayDocument -> EventHelper.handleResponseForDifference(itemJsonApiCarbonArrayDocument,
                                "item", eventId, componentId));
            }
        }, true);
    }

    private SingleSource getWholeMyEventListByUrl(String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<Single<CarbonArrayDocument<MidiEventJsonApi>>, String>() {
            @Override
            public Single<CarbonArrayDocument<MidiEventJsonApi>> onGet(String nextLink) {

                return getMyEventListJsonApiPage(nextLink);
            }
        });
    }

    private SingleSource getWholeSessionListByUrl(long eventId, long componentId, String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<Single<CarbonArrayDocument<SessionJsonApi>>, String>() {
            @Override
            public Single<CarbonArrayDocument<SessionJsonApi>> onGet(String nextLink) {

                return getSessionListJsonApiPage(nextLink)
                        .flatMap(sessionJsonApiCarbonArrayDocument -> EventHelper.handleResponseForDifference(sessionJsonApiCarbonArrayDocument,
                                "session", eventId, componentId));
            }
        }, true);
    }

    /**
     * Removes a session or item whose badge list the signed-in attendee does not match. Nothing
     * changes when the entry lists no badges, when the user has no attendee for the event, or when
     * the attendee holds any listed badge. Example: listed badges 4 and 9 with attendee badges 2
     * and 9 keeps the row. With attendee badges 2 and 3, it is deleted with its dependents in one
     * transaction.
     */
    private CompletableSource onBadgeIdsRealtime(final int componentType, final BadgeIdsRealtime badgeIdsRealtime) throws Exception {

        List<Long> carbonBadgeIds = badgeIdsRealtime.getBadgeIds();

        if (ListUtils.isEmpty(carbonBadgeIds)) {
            return Completable.complete();
        }

        Attendee attendee = AttendeeHelper.getMyEventAttendee(badgeIdsRealtime.getEventId());
        if (attendee == null) {
            return Completable.complete();
        }

        List<Badge> realmBadges = attendee.getBadges();
        if (ListUtils.isNotEmpty(realmBadges)) {
            for (Badge badge : realmBadges) {
                if (carbonBadgeIds.contains(badge.getId()))
                    return Completable.complete();
            }
        }

        // The notify flag is cleared on the entry object itself before the local row is deleted.
        badgeIdsRealtime.setNotifyUser(false);

        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {

                RealmModel componentEntity = null;

                long id = badgeIdsRealtime.getId();

                // 2 is a session component, 6 an item component
                if (2 == componentType)
                    componentEntity = SessionHelper.getSessionFromRealm(realm, id);
                else if (6 == componentType)
                    componentEntity = ListItemHelper.getItemFromRealm(realm, id);

                if (componentEntity != null)
                    RealmInteractorImpl.deleteCascade(componentEntity);
            }
        });
    }

    /**
     * The value is used as a component id filter for the reminders.
     */
    private CompletableSource handleComponentSessionReminders(long eventId, Realm realm) throws Exception {

        return handleSessionReminders(realm, eventId);
    }

    /**
     * When the response includes an attendee with a user, that attendee is saved and its user
     * emitted; otherwise the session manager's current user is emitted. Any other code fails with
     * OnPurposeException carrying the server's code and message.
     */
    private Single<User> checkJoinResponse(AttendeeResponse attendeeResponse) throws Exception {

        String returnCode = attendeeResponse.getRetCode();

        // return codes accepted as a successful join
        if ("2407".equals(returnCode) || "2408".equals(returnCode) || "2412".equals(returnCode)) {
            Attendee attendee = attendeeResponse.getAttendee();
            User user;

            if (attendee != null && (user = attendee.getUser()) != null) {
                RealmInteractorImpl.copyToRealmOrUpdateSync(attendee);

                return Single.just(user);
            }

            return Single.just(sessionManager.getUser());
        }

        return Single.error(new OnPurposeException(returnCode, attendeeResponse.getRetMessage()));
    }

    /**
     * addMyEvents writes nothing when no RealmMyEvents record exists yet; the join goes on either
     * way.
     */
    private Single<User> addEventToMyEvents(final Event event, User user) throws Exception {

        addMyEvents(event);

        return Single.just(user);
    }

    /**
     * The user is stored in the session first, then written through realmInteractor.loadUser. The
     * value emitted is the user from the join response, not the one setUserAsync returns.
     */
    private Single<User> setUserAndContinue(final User user) throws Exception {

        return sessionManager.setUserAsync(user)
                .flatMapCompletable(updatedUser -> finishJoin(user, updatedUser))
                .andThen(Single.just(user));
    }

    /**
     * An empty component list fails with NullPointerException before any progress is reported. The
     * event detail is fetched after the components. Then the components load, the listeners attach
     * and the reminders are rescheduled, each step receiving the event from the one before.
     */
    private SingleSource loadComponentsOfEvent(final OnAsyncSetter<EventProgress> statusSetter, final long eventId, final boolean attendeesAbsent, final List components) throws Exception {

        if (ListUtils.isEmpty(components)) {
            return Single.error(new NullPointerException("Component list is empty"));
        }

        // The first progress value is total 100 with index 2, in the same (total, index) order
        // that reportComponentRemovalProgress uses.
        if (statusSetter != null)
            statusSetter.onObjectResult(new EventProgress(100, 2));

        return getEventDetail(eventId)
                .flatMap(event -> loadComponents(statusSetter, attendeesAbsent, components, event))
                .flatMap(event -> attachEventListeners(event))
                .flatMap(event -> scheduleSessionReminders(event));
    }

    private SingleSource badgesCopyForRealm(final long eventId, final Realm realm) throws Exception {

        return getEventBadges(realm, eventId)
                .flatMap(badges -> Single.just(RealmInteractorImpl.copyArrayListProperties(realm, badges)));
    }

    /**
     * Holder type 1 for the id is emptied only when the flag is true; the list passes through
     * either way.
     */
    private SingleSource removeAttendeesIfNeeded(boolean attendeesAbsent, long eventId, List components) throws Exception {

        if (attendeesAbsent)
            return attendeeHolderInteractor.removeHolderAttendeesAsync(1, eventId).andThen(Single.just(components));
        return Single.just(components);
    }

    /**
     * The page always goes into holder type 1 for the id, without the replace flag.
     */
    private SingleSource insertAttendees(long eventId, List components) throws Exception {

        return attendeeHolderInteractor.insertHolderAttendeesAsync(1, eventId, components, false)
                .andThen(Single.just(components));
    }

    /**
     * Forgets the pair that willContinue recorded, so a later subscription can try this listener
     * again, then rethrows. The rethrow stops the concatenated steps that come after it.
     */
    private CompletableSource recoverAddSingleList(long eventId, Class inputClass, Throwable throwable) throws Exception {

        Logger.error(TAG, "addSingleList eventId: " + eventId + " inputClass: " + inputClass + "apply: ", throwable);

        removeEventId(eventId, inputClass);

        return Completable.error(throwable);
    }

    /**
     * A NoSuchElementException for one component is not a failure; any other error stops the
     * remaining removals.
     */
    private CompletableSource handleComponentRemovalError(Throwable throwable) throws Exception {

        Logger.error(TAG, "removeEventCompletely removeComponentWithItsMembers apply: ", throwable);

        if (throwable instanceof NoSuchElementException)
            return Completable.complete();

        return Completable.error(throwable);
    }

    /**
     * total is the number of components and index the 1-based position, in that order.
     */
    private void reportComponentRemovalProgress(final int total, final OnAsyncSetter<EventProgress> statusSetter, Integer index) throws Exception {

        Logger.debug(TAG, "removeEventCompletely accept() called with: index = [" + index + "] total = [" + total + "]");

        if (statusSetter != null)
            statusSetter.onObjectResult(new EventProgress(total, index));
    }

    /**
     * Sets the fetched overview on the event object and emits (true, event), the shape
     * checkBadgeUpdate returns.
     */
    private SingleSource fetchOverviewAndSet(final Event event) throws Exception {

        return getEventOverview(event).flatMap(description -> {

            event.setDescription(description);
            return Single.just(new Pair<>(true, event));
        });
    }

    /**
     * One-shot read of set/single_item ordered by last_updated_at, starting one above the stored
     * board value so entries already handled are skipped: a board of 1000 reads entries from 1001
     * on. The isDisposed check avoids signalling a Single whose subscriber has gone.
     */
    private void listenBadgeUpdate(final DatabaseReference reference, Long lastUpdatedAt, final SingleEmitter emitter) throws Exception {

        reference.child("set")
                .child("single_item")
                .orderByChild("last_updated_at")
                .startAt(lastUpdatedAt + 1.0).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Logger.debug(TAG, "doBadgeUpdate onDataChange() called with: dataSnapshot = [" + dataSnapshot + "]");

                if (!emitter.isDisposed())
                    emitter.onSuccess(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                DatabaseException databaseException = databaseError.toException();

                Logger.error(TAG, "doBadgeUpdate onCancelled: ", databaseException);

                if (!emitter.isDisposed())
                    emitter.onError(databaseException);
            }
        });
    }

    /**
     * Posts to the session endpoint when sessionId is positive, else to the live-stream one when
     * liveStreamId is positive, else to the component. A null or non-positive id counts as absent.
     * A response without a question becomes an error, since an exception thrown inside flatMap is
     * delivered to onError.
     */
    @Override
    public Single<Question> askQuestion(String question, boolean anonymous, long eventId, long componentId, @Nullable Long sessionId, @Nullable Long liveStreamId) {
        return eventServiceSingle.flatMap(eventService -> {
            if (sessionId != null && sessionId > 0L) {
                return eventService.postSessionQAJsonApi(eventId, componentId, sessionId, new QARequest(question, anonymous))
                        .singleOrError();
            }
            if (liveStreamId != null && liveStreamId > 0L) {
                return eventService.postLiveStreamQAJsonApi(eventId, componentId, liveStreamId, new QARequest(question, anonymous))
                        .singleOrError();
            }
            return eventService.postComponentQAJsonApi(eventId, componentId, new QARequest(question, anonymous))
                    .singleOrError();
        }).flatMap(rootResponse -> {
            final Question questionObj = Question.fromJsonApi(rootResponse.get());
            if (questionObj != null) {
                return Single.just(questionObj);
            }
            throw new RuntimeException("Question in the response is null");
        });
    }

    /**
     * Emits a store URL when the server reports a newer version, and an empty string otherwise or
     * when the check cannot reach the server.
     */
    @Override
    public Single<String> checkAppVersion() {
        return eventServiceSingle.flatMap(eventService -> eventService.checkAppVersion(CarbonAppInfoHelper.getAppId())
                .singleOrError())
                .flatMap(versionCheckResponse -> handleVersionCheckResponse(versionCheckResponse))
                .onErrorResumeNext(throwable -> handleVersionCheckError(throwable));
    }

    /**
     * Emits a pair whose second value is the event, Nullable.
     */
    @Override
    public synchronized Single<Pair<Boolean, Event>> checkBadgeUpdate(long eventId, OnAsyncSetter<EventProgress> eventProgressOnAsyncSetter) {
        Logger.log(TAG, "checkBadgeUpdate() called with: eventId = [" + eventId + "], eventProgressOnAsyncSetter = [" + eventProgressOnAsyncSetter + "]");
        // When there is no connection, no badge node is read and (false, null) comes back at once.
        if (!NetworkUtil.isConnected()) {
            return Single.just(new Pair<>(false, null));
        }
        List<Single<Boolean>> singleBoolList = new ArrayList<>();
        DatabaseReference eventDependentBadgeRef = getDatabaseReferenceEventDependentEventIdBadge(eventId);
        // Track entries sit under the v4 base and the other three under the default base; the four
        // updates run one after another in this list order.
        singleBoolList.add(executeBadgeUpdate(getDatabaseReferenceEventDependentEventIdBadge(eventId, "v4"), "track"));
        singleBoolList.add(executeBadgeUpdate(eventDependentBadgeRef, "announcement"));
        singleBoolList.add(executeBadgeUpdate(eventDependentBadgeRef, "component"));
        // Only the attendee update gets the progress setter, because its hard refresh reports
        // loading steps.
        singleBoolList.add(executeBadgeUpdate(eventDependentBadgeRef, "attendee", eventProgressOnAsyncSetter));
        // Total components : track, announcement, component, attendee
        final int[] componentCount = new int[1];
        Arrays.fill(componentCount, 0);
        final boolean[] updateEvent = new boolean[singleBoolList.size()];
        Arrays.fill(updateEvent, false);
        return Single.concat(singleBoolList)
                .doOnNext(isUpdated -> collectBadgeUpdateResult(updateEvent, componentCount, isUpdated))
                .lastOrError()
                .flatMap(isUpdated -> finishBadgeUpdate(updateEvent, eventId, isUpdated));
    }

    /**
     * TRUE lets runBadgeUpdate move the board past the entry. FALSE leaves the board, so the entry
     * is read again next time. Any other error fails the whole badge check.
     */
    private Single<Boolean> handleBadgeUpdateError(Throwable throwable) throws Exception {
        Logger.log(TAG, "executeBadgeUpdate apply() called with: throwable = [" + throwable + "]");
        if (RealTimeManager.isAcceptableError(throwable)) {
            return Single.just(Boolean.TRUE);
        }
        if (!(throwable instanceof IllegalArgumentException) && !(throwable instanceof OnPurposeException)) {
            return Single.error(throwable);
        }
        return Single.just(Boolean.FALSE);
    }

    /**
     * Posts BadgeUpdateProgressEvent before running the handler. When the handler ends as TRUE,
     * the board at databaseReference/childKey takes this entry's lastUpdatedAt, so the next read
     * starts after it: handling entries at 1200 and then 1500 leaves the board at 1500.
     */
    private Single<Boolean> runBadgeUpdate(OnAsyncGetter getter, DatabaseReference databaseReference, String childKey, User user, RealTime realTime) throws Exception {
        postBusEvent(new BadgeUpdateProgressEvent());
        return ((Completable) getter.onGet(realTime))
                .andThen(Single.just(Boolean.TRUE))
                .onErrorResumeNext(throwable -> handleBadgeUpdateError(throwable))
                .doOnSuccess(isUpdated -> {
                    if (isUpdated && realTime != null) {
                        long lastUpdatedAt = realTime.getLastUpdatedAt();
                        RealTimeManager.setUserBoardToLocal(databaseReference.child(childKey), lastUpdatedAt, user.getId());
                    }
                });
    }

    /**
     * Same one-shot read as listenBadgeUpdate, on the hard_refresh node: entries whose
     * last_updated_at is at least the stored board value plus one.
     */
    private void fetchHardRefreshSingleItems(DatabaseReference databaseReference, Long lastUpdatedAt, SingleEmitter emitter) throws Exception {
        databaseReference.child("set").child("single_item").orderByChild("last_updated_at").startAt(lastUpdatedAt.longValue() + 1.0)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        DatabaseException exception = databaseError.toException();
                        Logger.error(TAG, "checkHardRefresh onCancelled: ", exception);
                        if (!emitter.isDisposed()) {
                            emitter.onError(exception);
                        }
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Logger.log(TAG, "checkHardRefresh onDataChange() called with: dataSnapshot = [" + dataSnapshot + "]");
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(dataSnapshot);
                        }
                    }
                });
    }

    /**
     * The board takes the newest entry's lastUpdatedAt, so older pending entries are not replayed.
     * With entries at 1200 and 1500, the board becomes 1500.
     */
    private Single<Boolean> completeHardRefresh(long eventId, OnAsyncSetter<EventProgress> attendeeAsyncSetter, DatabaseReference databaseReference, long userId, RealTime realTime) throws Exception {
        Logger.log(TAG, "checkHardRefresh: getObject: " + realTime);
        return doHardRefresh(eventId, attendeeAsyncSetter).flatMap(fetchSuccess -> Single.<Boolean>create(emitter -> {
            // the user board is set only after the hard refresh succeeded
            if (fetchSuccess) {
                long bet = realTime.getLastUpdatedAt();
                RealTimeManager.setUserBoardToLocal(databaseReference, bet, userId);
            }
            emitter.onSuccess(fetchSuccess);
        }));
    }

    /**
     * The user that setUserAsync returns is not used; loadUser stores the user from the join
     * response.
     */
    private CompletableSource finishJoin(User user, User cachedUser) throws Exception {
        return realmInteractor.loadUser(user);
    }

    /**
     * A component whose fetch fails is logged and passed on unchanged, so one bad component does
     * not stop the event load.
     */
    private SingleSource recoverComponentFetch(Component component, Throwable throwable) throws Exception {
        Logger.error(TAG, "apply: component id: " + component.getId(), throwable);
        return Single.just(component);
    }

    /**
     * Fetches every component in parallel on io threads and reports progress in steps. A component
     * counts as one step, or two for types 2, 6 and 8. For components of types 3, 2 and 6 the
     * total is 5. Finishing the attendee component reports 1 of 5, and each list then adds 2.
     */
    private Single<Event> loadComponents(OnAsyncSetter eventProgressOnAsyncSetter, boolean isAuthorizedUser, List componentListTemp, Event event) throws Exception {
        if (eventProgressOnAsyncSetter != null) {
            eventProgressOnAsyncSetter.onObjectResult(new EventProgress(100, 3));
        }
        // The flag decides whether the event joins RealmMyEvents before its components load.
        if (isAuthorizedUser) {
            addMyEvents(event);
        }
        // Sorting puts attendee components first, and the step list below keeps that order.
        sortComponentListForFetchingOrder(componentListTemp);
        List<Single<Integer>> singleList = new ArrayList<>();
        int allStateCount = 0;
        for (Object componentObject : componentListTemp) {
            final Component componentTemp = (Component) componentObject;
            int stateCount = 1;
            final int componentTypeSlug = componentTemp.getTypeId();
            final boolean isComponentSpecial = componentTypeSlug == 2 ||
                    componentTypeSlug == 6 ||
                    componentTypeSlug == 8;
            if (isComponentSpecial) {
                stateCount++;
            }
            allStateCount += stateCount;
            final int finalIncrementTemp = stateCount;
            singleList.add(executeFetchingComponent(event, componentTemp)
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext(error -> recoverComponentFetch(componentTemp, error))
                    .map(c -> finalIncrementTemp));
        }
        // Progress callbacks wrap each step only when a setter exists. fullStateCount is shared
        // and locked because steps finish on different io threads.
        if (eventProgressOnAsyncSetter != null && ListUtils.isNotEmpty(singleList)) {
            final int[] fullStateCount = {allStateCount};
            for (int i = 0, singleListSize = singleList.size(); i < singleListSize; i++) {
                final int allStateCountTemp = allStateCount;
                singleList.set(i, singleList.get(i)
                        .doOnSuccess(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer increment) throws Exception {
                                Logger.log(TAG, "accept() called with increment = [" + increment + "]");
                                synchronized (fullStateCount) {
                                    fullStateCount[0] -= increment;
                                    eventProgressOnAsyncSetter.onObjectResult(new EventProgress(event, allStateCountTemp, allStateCountTemp - fullStateCount[0]));
                                }
                            }
                        }));
            }
        }
        // zip waits for every component. A component error cannot reach it, because each step has
        // already recovered to its component. Then, in one transaction, the event is marked
        // successfully loaded, added to a non-empty RealmMyEvents list if missing, and copied out
        // for the emitter. A missing event row fails with NullPointerException.
        return Single.zip(singleList, objects -> objects[0])
                .flatMap(integer -> Single.create(emitter -> {
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(r -> {
                            Event eventTemp = RealmInteractorImpl.getRealmObjectById(r, Event.class, event.getId());
                            if (eventTemp != null) {
                                eventTemp.setSuccessfullyLoaded(true);
                                RealmMyEvents myEvents = RealmInteractorImpl.getLastObject(r, RealmMyEvents.class);
                                if (myEvents != null) {
                                    List<Event> eventList = myEvents.getEvents();
                                    if (ListUtils.isNotEmpty(eventList)) {
                                        if (!eventList.contains(eventTemp)) {
                                            eventList.add(eventTemp);
                                            RealmInteractorImpl.copyToRealmOrUpdateSync(myEvents);
                                        }
                                    }
                                }
                                final Event copiedEvent = RealmInteractorImpl.copyObjectProperties(r, eventTemp);
                                if (copiedEvent != null) {
                                    emitter.onSuccess(copiedEvent);
                                    return;
                                }
                            }
                            emitter.onError(new NullPointerException("Event is null"));
                        });
                    }
                }));
    }

    /**
     * addEventDependentChangeListenersAsync is called with true, so the boards are stamped before
     * the listeners are registered.
     */
    private Single<Event> attachEventListeners(Event event) throws Exception {
        // Registers the event-dependent listeners, then applies EventFlagApplier to the event.
        // Subscribed off the caller, which may still hold the Realm write transaction.
        return Single.defer(() -> addEventDependentChangeListenersAsync(event.getId(), true)).subscribeOn(Schedulers.computation())
                .map(new EventFlagApplier(event));
    }

    /**
     * All boards are stamped before the reference is handed on, so the stamps exist before any
     * listener is registered.
     */
    private void markReadAtFirst(long eventId, DatabaseReference databaseReference, SingleEmitter emitter) throws Exception {
        setReadAtFirst(eventId);
        emitter.onSuccess(databaseReference);
    }

    private CompletableSource handleSessionRemindersInRealm(Realm realm) throws Exception {
        return handleSessionReminders(realm, null);
    }

    /**
     * Waits 500 ms on the main thread, then reschedules reminders for every component; the event
     * passes through unchanged.
     */
    private Single<Event> scheduleSessionReminders(Event event) throws Exception {
        return Completable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .andThen(RealmInteractorImpl.getRealmInstance())
                .flatMapCompletable(realm -> handleSessionRemindersInRealm(realm))
                .andThen(Single.just(event));
    }

    /**
     * Removes components one after another. Each step emits its 1-based index, so progress for
     * three components reads (3,1), (3,2), (3,3). An empty list completes without any progress
     * call.
     */
    private CompletableSource removeEventComponents(OnAsyncSetter eventProgressOnAsyncSetter, List componentList) throws Exception {
        if (ListUtils.isNotEmpty(componentList)) {
            final List<Single<Integer>> singleStepList = new ArrayList<>();
            for (int i = 0, componentListSize = componentList.size(); i < componentListSize; i++) {
                final Component component = (Component) componentList.get(i);
                singleStepList.add(removeComponentWithItsMembers(component.getId())
                        .onErrorResumeNext(throwable -> handleComponentRemovalError(throwable))
                        .toSingleDefault(i + 1));
            }
            if (ListUtils.isNotEmpty(singleStepList)) {
                final int singleTotalSize = singleStepList.size();
                return Single.concat(singleStepList).doOnNext(integer ->
                        reportComponentRemovalProgress(singleTotalSize, eventProgressOnAsyncSetter, integer))
                        .lastOrError().ignoreElement();
            }
        }
        return Completable.complete();
    }

    /**
     * NoSuchElementException counts as success. Other errors skip the interaction, mini-attendee
     * and event deletions that follow.
     */
    private CompletableSource onRemoveComponentsError(Throwable throwable) throws Exception {
        Logger.error(TAG, "removeEventCompletely apply: ", throwable);
        if (throwable instanceof NoSuchElementException) {
            return Completable.complete();
        }
        return Completable.error(throwable);
    }

    /**
     * Event id -1 means the app review is not tied to an event, so no event id is set. A signed-in
     * user is needed, because its id is read here.
     */
    private void createAppReview(boolean appOpinion, long eventId, String appReviewOpinion, String from, long millis, SingleEmitter emitter) throws Exception {
        final Review review = new Review(appOpinion);
        if (eventId != -1L) {
            review.setEventId(eventId);
        }
        review.setUserId(getUser().getId());
        review.setFeedback(appReviewOpinion);
        review.setTriggerType(from);
        review.setSubmitTime(millis);
        emitter.onSuccess(review);
    }

    private Single<BaseResponse> postAppReview(Review finalReview) throws Exception {
        return eventServiceSingle.flatMap(eventService -> eventService.sendAppReview(new ReviewRequest(finalReview), CarbonAppInfoHelper.getAppId())
                .singleOrError());
    }

    /**
     * Telemetry is recorded only after the server accepted the app review.
     */
    private CompletableSource onAppReviewSent(long eventId, boolean appOpinion, String appReviewOpinion, BaseResponse baseResponse) throws Exception {
        telemetry.trackAppRate(eventId, appOpinion, appReviewOpinion);
        return Completable.complete();
    }

    /**
     * A failed watcher call yields an empty WatcherResponse instead of an error.
     */
    private SingleSource handleStreamWatcherError(Throwable throwable) throws Exception {
        Logger.error(TAG, "sendStreamWatcher: ", throwable);
        return Single.just(new WatcherResponse());
    }

    /**
     * Removes the event's database references, disposes the per-event container and nulls it, and
     * drops eventId from every listener set, so a later subscribeToEvent can attach again.
     */
    private void removeEventSubscription(long eventId, CompletableEmitter emitter) throws Exception {
        RealTimeManager.removeChildEventDependentReferences(eventId);
        clearDisposableEventDependent();
        clearEventId(eventId);
        emitter.onComplete();
    }

    /**
     * The user's exchange list for the component comes first. Its failures are swallowed, so the
     * item fetch always runs.
     */
    private Single<List<Item>> loadItemComponentCompletely(long eventId, long componentId) {
        return getUserSpecificItemExchangeList(eventId, componentId)
                .andThen(getItems(eventId, componentId));
    }

    /**
     * Same order as the item version: the user's session exchange list, with failures swallowed,
     * then every session page.
     */
    private Single<List<Session>> loadSessionComponentCompletely(long eventId, long componentId) {
        return getUserSpecificSessionExchangeList(eventId, componentId)
                .andThen(getSessions(eventId, componentId));
    }

    private static void postBusEvent(Object object) {
        EVENT_BUS_MANAGER.post(object);
    }

    /**
     * Deletes the component's items in one transaction, then fetches the exchange list and the
     * items again. The track badge handler calls it when a track's parent type is 2.
     */
    private Completable refreshItemComponent(long eventId, long componentId) {
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        RealmInteractorImpl.deleteCascade(realm, getComponentItemsQuery(Item.class, realm, componentId).findAll());
                    }
                })
                .andThen(loadItemComponentCompletely(eventId, componentId)
                        .ignoreElement());
    }

    /**
     * Session counterpart of refreshItemComponent, called for parent type 1.
     */
    private Completable refreshSessionComponent(long eventId, long componentId) {
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        RealmInteractorImpl.deleteCascade(realm, getComponentItemsQuery(Session.class, realm, componentId).findAll());
                    }
                })
                .andThen(loadSessionComponentCompletely(eventId, componentId)
                        .ignoreElement());
    }

    /**
     * Also drops every attendee holder of the component. With includeMyself false, the current
     * user's attendee is kept, and getUser() must be non-null then.
     */
    private synchronized void removeComponentAttendees(Realm realm, long componentId, boolean includeMyself) {
        attendeeHolderInteractor.removeWholeComponentAttendeeHolders(realm, componentId);
        RealmQuery<Attendee> attendeeRealmQuery = getComponentItemsQuery(Attendee.class, realm, componentId);
        if (!includeMyself) {
            attendeeRealmQuery = attendeeRealmQuery.notEqualTo("user.id", getUser()
                    .getId());
        }
        final RealmResults<Attendee> attendeeResults = attendeeRealmQuery.findAll();
        if (ListUtils.isNotEmpty(attendeeResults)) {
            RealmInteractorImpl.deleteCascade(realm, attendeeResults);
        }
    }

    private synchronized Completable removeComponentAttendeesAsync(long componentId, boolean includeMyself) {
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                removeComponentAttendees(realm, componentId, includeMyself);
            }
        });
    }

    /**
     * Static entry point through the home controller's interactor, for callers without an
     * instance. The class lock covers only building the chain, not the removal.
     */
    public static synchronized Completable removeComponentWithItsMembersGlobal(long componentId) {
        return HomeActivity.getHomeControllerComponent()
                .eventInteractor()
                .removeComponentWithItsMembers(componentId);
    }

    public static synchronized Completable removeEventCompletelyGlobal(long eventId) {
        return HomeActivity.getHomeControllerComponent()
                .eventInteractor()
                .removeEventCompletely(eventId);
    }

    /**
     * Without a set for the class, an empty one is stored, so later lookups find a set.
     */
    private synchronized <T> void removeEventId(long eventId, Class<T> remover) {
        Set<Long> eventIdList = watchingEventIds.get(remover);
        if (eventIdList == null) {
            eventIdList = new HashSet<>();
        } else {
            eventIdList.remove(eventId);
        }
        watchingEventIds.put(remover, eventIdList);
    }

    /**
     * Writes one board stamp, the chat clock plus one, for the current user on every listener,
     * badge and hard-refresh node of the event. Badge and hard-refresh reads then start after the
     * stamp. With no signed-in user, nothing is written.
     */
    private synchronized void setReadAtFirst(long eventId) {
        Logger.log(TAG, "setReadAtFirst() called with: eventId = [" + eventId + "]");
        final User user = getUser();
        if (user != null) {
            final long userId = user.getId();
            final long boardStamp = ChatHelper.getNowForChat() + 1;
            DatabaseReference eventDependentPostRef = getDatabaseReferenceEventDependentEventId(eventId);
            // Nodes under the default event-dependent base. All of them but attendee also have a
            // listener in initChangeListenerList.
            final String[] postChildKeys = new String[]{
                    "session_rating",
                    "region",
                    "component",
                    "attendee",
                    "description",
                    "social_account",
                    "web_item",
                    "map",
                    "announcement",
                    "live_stream",
            };
            for (String childKey : postChildKeys) {
                RealTimeManager.setUserBoardToLocal(eventDependentPostRef.child(childKey), boardStamp, userId);
            }
            eventDependentPostRef = getDatabaseReferenceEventDependentEventId(eventId, "v4");
            // Nodes under the v4 base, matching the listener nodes built on postRef.
            final String[] postChildKeysV4 = new String[]{
                    "item",
                    "session",
                    "track",
                    "session_join",
                    "post",
                    "post_comment",
                    "comment",
                    "post_like",
            };
            for (String childKey : postChildKeysV4) {
                RealTimeManager.setUserBoardToLocal(eventDependentPostRef.child(childKey), boardStamp, userId);
            }
            // badge
            final DatabaseReference eventDependentBadgeRef = getDatabaseReferenceEventDependentEventIdBadge(eventId);
            // The three default-base keys that checkBadgeUpdate reads. Its track key is read under
            // the v4 base, which is not stamped here.
            final String[] badgeChildKeys = new String[]{
                    "track",
                    "announcement",
                    "component",
                    "attendee",
            };
            for (String childKey : badgeChildKeys) {
                RealTimeManager.setUserBoardToLocal(eventDependentBadgeRef.child(childKey), boardStamp, userId);
            }
            // hard refresh
            final DatabaseReference eventDependentHardRefreshRef = getEventDependentHardRefreshReference(databaseReferenceRoot, eventId);
            // Both hard_refresh nodes that checkHardRefresh reads: the shared one and the user's
            // own.
            RealTimeManager.setUserBoardToLocal(eventDependentHardRefreshRef, boardStamp, userId);
            final DatabaseReference eventDependentHardRefreshRefFirebase = getDatabaseReferenceUserDependent()
                    .child(String.valueOf(userId));
            RealTimeManager.setUserBoardToLocal(getEventDependentHardRefreshReference(eventDependentHardRefreshRefFirebase, eventId), boardStamp, userId);
        }
    }

    /**
     * Sorts in place, attendee components (type 3) first and the rest by id. Written as (id,
     * type), the list (5,2), (9,3), (2,6) becomes (9,3), (2,6), (5,2).
     */
    private void sortComponentListForFetchingOrder(List<Component> componentList) {
        if (ListUtils.isNotEmpty(componentList)) {
            Collections.sort(componentList, (first, second) -> {
                final int SMALLER = -1;
                if (3 == first.getTypeId()) {
                    return SMALLER;
                }
                final int GREATER = 1;
                if (3 == second.getTypeId()) {
                    return GREATER;
                }
                return Long.compare(first.getId(), second.getId());
            });
        }
    }

    /**
     * Returns true and records the pair on the first call for a class and event, and false on
     * every later call until the pair is removed.
     */
    private synchronized <T> boolean willContinue(long eventId, Class<T> watcher) {
        Set<Long> eventIdList = watchingEventIds.get(watcher);
        if (eventIdList == null) {
            eventIdList = new HashSet<>();
        }
        if (eventIdList.contains(eventId)) {
            return false;
        } else {
            eventIdList.add(eventId);
        }
        this.watchingEventIds.put(watcher, eventIdList);
        return true;
    }

    /**
     * Checks the shared hard_refresh node first and the user's own node only if the first found
     * nothing. TRUE means a hard refresh ran, or ended with an accepted error.
     */
    @Override
    public Single<Boolean> checkHardRefresh(final long eventId, final OnAsyncSetter<EventProgress> onAsyncSetter) {
        return checkHardRefresh(eventId, databaseReferenceRoot, onAsyncSetter)
                .flatMap(hardRefresh -> handleHardRefreshResult(eventId, onAsyncSetter, hardRefresh));
    }

    /**
     * Compares whether any community event is stored with the flag EventHelper keeps. Only when
     * they differ is the flag updated and UpdateCommunityExistenceEvent posted.
     */
    @Override
    public Completable checkHasCommunity() {
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(this::hasCommunity)
                .flatMapCompletable(hasCommunity -> Completable.create(e -> {
                    boolean hasCommunityInternal = EventHelper.hasCommunity();
                    if (hasCommunityInternal != hasCommunity) {
                        EventHelper.setHasCommunity(hasCommunity);
                        postBusEvent(new UpdateCommunityExistenceEvent(hasCommunity));
                        e.onComplete();
                    }
                    e.onComplete();
                }));
    }

    /**
     * Sends the email for the event; the response body is dropped.
     */
    @Override
    public Completable contactPlanner(final long eventId, final String email) {
        final ContactPlannerRequest request = new ContactPlannerRequest();
        request.setEmail(email);
        return eventServiceSingle
                .flatMap(eventService -> eventService.contactPlanner(eventId, request).singleOrError())
                .ignoreElement();
    }

    /**
     * Fetches only the given item ids. No UpdateItemListEvent is posted, because the list is
     * handled with event id -1.
     */
    @Override
    public Single<List<Item>> fetchItemList(long eventId, Set<Long> unknownItemIds) {
        return getWholeUnknownItemListJsonApi(eventId, EventHelper.prepareUnknownIds(unknownItemIds))
                .flatMap(document -> handleItemListResponse(document));
    }

    /**
     * Fetches only the given session ids, with no bus event and no updated flag.
     */
    @Override
    public Single<List<Session>> fetchSessionList(long eventId, Set<Long> unknownSessionIds) {
        return getWholeUnknownSessionListJsonApi(eventId, EventHelper.prepareUnknownIds(unknownSessionIds))
                .flatMap(document -> handleSessionListResponse(document));
    }

    @Override
    public Single<Announcement> getAnnouncement(final long eventId, final long componentId, final long announcementId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getAnnouncement(eventId, componentId, announcementId).singleOrError())
                .flatMap(result -> RealmInteractorImpl.copyToRealmOrUpdateAsync(result.getAnnouncement()));
    }

    /**
     * UpdateAnnouncementListEvent is posted only for a non-empty stored list.
     */
    @Override
    public Single<List<Announcement>> getAnnouncements(final long eventId, final long componentId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getAnnouncements(eventId, componentId).singleOrError())
                .flatMap(result -> RealmInteractorImpl.copyToRealmOrUpdateAsync(result.getAnnouncements()))
                .flatMap(announcements -> {
                    if (ListUtils.isNotEmpty(announcements)) {
                        postBusEvent(new UpdateAnnouncementListEvent(componentId));
                    }
                    return Single.just(announcements);
                });
    }

    /**
     * A response that maps to no attendee fails with NullPointerException; otherwise stored fields
     * are merged in before saving.
     */
    @Override
    public Single<Attendee> getAttendee(final long eventId, final long attendeeId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getAttendeeJsonApi(eventId, attendeeId).singleOrError())
                .flatMap(result -> {
                    Attendee attendee = Attendee.fromJsonApi(result.get());
                    if (attendee == null) {
                        return Single.error(new NullPointerException("Could not map attendee from result: eventId: " + eventId + " attendeeId: " + attendeeId));
                    }
                    return Single.just(attendee);
                })
                .flatMap(attendee -> Single.just(AttendeeHelper.updateAttendeeFromRealm(attendee)))
                .flatMap(attendee -> RealmInteractorImpl.copyToRealmOrUpdateAsync(attendee));
    }

    /**
     * url lands in the keyword slot of requestAttendeeList, componentId becomes the holder id, and
     * the flag false keeps existing holder members. With a non-empty url no filters are sent; with
     * an empty one, sortBy 2 gives no sort.
     */
    @Override
    public Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(String url, long eventId, long componentId) {
        return getAttendeeListPage(false, url, eventId, componentId, "", false, null, 2);
    }

    @Override
    public Single<RealmResults<Event>> getCommunityList(Realm realm) {
        return getCommunityQuery(realm).flatMap(query -> Single.just(query.findAll()));
    }

    @Override
    public Single<Component> getComponent(final long eventId, final long componentId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getComponent(eventId, componentId).singleOrError())
                .flatMap(response -> RealmInteractorImpl.copyToRealmOrUpdateAsync(response.getComponent()));
    }

    @Override
    public Single<RealmResults<Announcement>> getComponentAnnouncements(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentAnnouncements(realm, componentId, emitter));
    }

    @Override
    public Single<RealmResults<Attendee>> getComponentAttendees(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentAttendees(realm, componentId, emitter));
    }

    /**
     * The Realm the query needs is supplied by RealmInteractorImpl.getCopyOfRealmNeededList, so
     * the caller passes none.
     */
    @Override
    public Single<ArrayList<Attendee>> getComponentAttendeesCopy(long componentId) {
        return RealmInteractorImpl.getCopyOfRealmNeededList(new OnAsyncGetter<Single<RealmResults<Attendee>>, Realm>() {
            @Override
            public Single<RealmResults<Attendee>> onGet(Realm realm) {
                return getComponentAttendees(realm, componentId);
            }
        });
    }

    @Override
    public Single<RealmResults<Item>> getComponentItems(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentItems(realm, componentId, emitter));
    }

    @Override
    public Single<RealmResults<LiveStream>> getComponentLiveStreamList(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentLiveStreamList(realm, componentId, emitter));
    }

    @Override
    public Single<List<Map>> getComponentMaps(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentMaps(realm, componentId, emitter));
    }

    /**
     * The -1 defaults mean no row limit and no time bound.
     */
    @Override
    public Single<RealmResults<Post>> getComponentPosts(Realm realm, long componentId) {
        return getComponentPosts(realm, componentId, -1);
    }

    @Override
    public Single<RealmResults<Region>> getComponentRegions(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentRegions(realm, componentId, emitter));
    }

    @Override
    public Single<RealmResults<Session>> getComponentSessions(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentSessions(realm, componentId, emitter));
    }

    @Override
    public Single<ArrayList<Session>> getComponentSessionsCopy(long componentId) {
        return RealmInteractorImpl.getCopyOfRealmNeededList(new OnAsyncGetter<Single<RealmResults<Session>>, Realm>() {
            @Override
            public Single<RealmResults<Session>> onGet(Realm realm) {
                return getComponentSessions(realm, componentId);
            }
        });
    }

    @Override
    public Single<RealmResults<SocialAccount>> getComponentSocialAccountList(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentSocialAccountList(realm, componentId, emitter));
    }

    @Override
    public Single<RealmResults<Track>> getComponentTracks(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentTracks(realm, componentId, emitter));
    }

    @Override
    public Single<RealmResults<WebItem>> getComponentWebItems(Realm realm, long componentId) {
        return Single.create(emitter -> loadComponentWebItems(realm, componentId, emitter));
    }

    /**
     * Stores the components and posts UpdateComponentListEvent when there are any.
     * loadEventCompletely and the component listeners start from here.
     */
    @Override
    public Single<List<Component>> getComponents(final long eventId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getComponents(eventId).singleOrError())
                .flatMap(response -> RealmInteractorImpl.copyToRealmOrUpdateAsync(response.getComponents()))
                .flatMap(components -> {
                    if (ListUtils.isNotEmpty(components)) {
                        postBusEvent(new UpdateComponentListEvent(eventId));
                    }
                    return Single.just(components);
                });
    }

    /**
     * The argument is matched against eventId whatever its name, and only components that are not
     * hidden match.
     */
    @Override
    public RealmQuery<Component> getComponentsQuery(Realm realm, long componentId) {
        return getComponentsQuery(realm, componentId, false);
    }

    @Override
    public Single<RealmResults<Event>> getCurrentAndUpcomingEventList(Realm realm) {
        return getCurrentAndUpcomingEventQuery(realm).flatMap(query -> Single.just(query.findAll()));
    }

    @Override
    public DatabaseReference getDatabaseReferenceEventDependent() {
        return getDatabaseReferenceEventDependent("");
    }

    @Override
    public Single<RealmResults<Announcement>> getEventAnnouncements(Realm realm, long eventId) {
        return getEventAnnouncements(realm, eventId, false);
    }

    @Override
    public Single<RealmResults<Attendee>> getEventAttendees(Realm realm, long eventId) {
        return getEventAttendees(realm, eventId, false);
    }

    @Override
    public Single<RealmQuery<Attendee>> getEventAttendeesQuery(Realm realm, long eventId) {
        return getEventAttendeesQuery(realm, eventId, false);
    }

    /**
     * When the event is stored, emits the event's own badges plus the event's no-track badge,
     * looked up by id. Otherwise it emits every badge with that event id, sorted by id. Example:
     * an event with badges 5 and 8 and no-track badge 3 yields the badges with ids 5, 8 and 3.
     */
    @Override
    public Single<RealmResults<Badge>> getEventBadges(Realm realm, long eventId) {
        return Single.create(e -> {
            Event event = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
            if (event != null) {
                List<Long> badgeIds = new ArrayList<>();
                List<Badge> badges = event.getBadges();
                if (ListUtils.isNotEmpty(badges)) {
                    for (int i = 0, size = badges.size(); i < size; i++) {
                        Badge badge = badges.get(i);
                        if (badge != null) {
                            badgeIds.add(badge.getId());
                        }
                    }
                }
                Badge noBadge = realm.where(Badge.class).equalTo("eventId", event.getId()).equalTo("isNoTrack", true).findFirst();
                if (noBadge != null) {
                    badgeIds.add(noBadge.getId());
                }
                e.onSuccess(RealmInteractorImpl.getRealmResultsByIds(realm, Badge.class, badgeIds));
                return;
            }
            e.onSuccess(realm.where(Badge.class).equalTo("eventId", eventId).sort("id", Sort.ASCENDING).findAll());
        });
    }

    /**
     * Maps the document, merges stored fields through EventHelper, saves and emits the event. On
     * an offline error the stored event stands in when present. The community check runs after
     * either path.
     */
    @Override
    public Single<Event> getEventDetail(final long eventId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getEventJsonApi(eventId).singleOrError())
                .flatMap(result -> {
                    Event event = Event.fromJsonApi(result.get());
                    if (event != null) {
                        return Single.just(event);
                    }
                    return Single.error(new NullPointerException("Could not fetch event by id: " + eventId));
                })
                .flatMap(event -> Single.just(EventHelper.updateEventDetailFromRealm(event)))
                .flatMap(event -> RealmInteractorImpl.copyToRealmOrUpdateAsync(event))
                .onErrorResumeNext(throwable -> {
                    if (OfflineErrorManager.isOfflineError(throwable)) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            Event event = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
                            if (event != null) {
                                return Single.just(event);
                            }
                        }
                    }
                    return Single.error(throwable);
                })
                .flatMap(event -> handleEventDetail(event));
    }

    @Override
    public Single<RealmResults<Item>> getEventItems(Realm realm, long eventId, int totalItems) {
        return getEventItems(realm, eventId, totalItems, false);
    }

    /**
     * Saves the description and, in the same transaction, links it to the event row, storing the
     * given event first if no row exists. Offline, the description linked to the last stored row
     * with that id is returned instead.
     */
    @Override
    public Single<Description> getEventOverview(Event event) {
        return eventServiceSingle.flatMap(eventService -> eventService.getEventOverview(event.getId()).singleOrError())
                .flatMap(response -> Single.just(response.getDescription()))
                .flatMap(description -> {
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(r -> {
                            Description result = RealmInteractorImpl.copyToRealmOrUpdateSync(r, description);
                            if (result != null) {
                                Event eventTemp = r.where(Event.class).equalTo("id", event.getId()).findFirst();
                                if (eventTemp == null) {
                                    eventTemp = RealmInteractorImpl.copyToRealmOrUpdateSync(r, event);
                                }
                                if (eventTemp != null) {
                                    eventTemp.setDescription(result);
                                }
                            }
                        });
                    }
                    return Single.just(description);
                })
                .onErrorResumeNext(throwable -> {
                    if (OfflineErrorManager.isOfflineError(throwable)) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            RealmResults<Event> eventResults = RealmInteractorImpl.getRealmResultsById(realm, Event.class, event.getId());
                            if (ListUtils.isNotEmpty(eventResults)) {
                                Event eventTemp = eventResults.last();
                                if (eventTemp != null) {
                                    Description descriptionTemp = eventTemp.getDescription();
                                    if (descriptionTemp != null) {
                                        Description resultTemp = RealmInteractorImpl.copyObjectProperties(realm, descriptionTemp);
                                        if (resultTemp != null) {
                                            return Single.just(resultTemp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return Single.error(throwable);
                });
    }

    @Override
    public Single<RealmResults<Session>> getEventSessions(Realm realm, long eventId) {
        return getEventSessions(realm, eventId, false);
    }

    /**
     * true allows the offline fallback to stored events.
     */
    @Override
    public Single<List<Event>> getEvents() {
        return getEvents(true);
    }

    /**
     * Stored fields are merged into the fetched list before it is saved as the featured record;
     * selected errors fall back to the last stored list.
     */
    @Override
    public Single<List<Event>> getFeaturedEvents() {
        return EventHelper.updateEventListDetailFromRealmAsync(eventServiceSingle
                .flatMap(eventService -> eventService.getFeaturedEvents().singleOrError())
                .flatMap(result -> Single.just(result.getEvents())))
                .flatMap(featuredEvents -> handleFeaturedEvents(featuredEvents))
                .onErrorResumeNext((Throwable throwable) -> handleFeaturedEventsError(throwable));
    }

    @Override
    public Single<ArrayList<Attendee>> getHolderAttendeesCopy(Realm realm, int holderType, long eventId) {
        return getHolderAttendeesCopy(realm, holderType, eventId, -1L);
    }

    @Override
    public Single<Item> getItem(final long eventId, final long componentId, final long itemId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getItemJsonApi(eventId, componentId, itemId).singleOrError())
                .flatMap(result -> {
                    Item item = Item.fromJsonApi(result.get());
                    if (item != null) {
                        return Single.just(item);
                    }
                    return Single.error(new NullPointerException("Could not fetch item by id: " + itemId));
                })
                .flatMap(item -> Single.just(ListItemHelper.updateItemFromRealm(item)))
                .flatMap(item -> RealmInteractorImpl.copyToRealmOrUpdateAsync(item));
    }

    @Override
    public Single<List<Item>> getItems(long eventId, long componentId) {
        return fetchAndPrepareItems(eventId, componentId);
    }

    /**
     * The board timestamp of the item component sets the starting point. With no board, 0 is used,
     * the same value getItems passes. Any failure gives an empty list.
     */
    @Override
    public Single<List<Item>> getItemsDifference(long eventId, long componentId) {
        return Single.fromCallable(() -> {
                    UserBoard userBoard = EventHelper.getTimestampForComponent("item", eventId, componentId);
                    if (userBoard != null) {
                        return userBoard.getTimestamp();
                    }
                    return 0L;
                })
                .flatMap(timestamp -> fetchItemsDifference(eventId, componentId, timestamp))
                .onErrorResumeNext((Throwable throwable) -> handleItemsDifferenceError(throwable));
    }

    @Override
    public Single<LiveStream> getLiveStream(final long eventId, final long liveStreamId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getLiveStream(eventId, liveStreamId).singleOrError())
                .flatMap(response -> RealmInteractorImpl.copyToRealmOrUpdateAsync(response.getLiveStream()));
    }

    @Override
    public Single<Map> getMap(final long eventId, final long componentId, final long mapId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getMap(eventId, componentId, mapId).singleOrError())
                .flatMap(response -> RealmInteractorImpl.copyToRealmOrUpdateAsync(response.getMap()));
    }

    @Override
    public Single<List<Map>> getMaps(final long eventId, final long componentId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getMaps(eventId, componentId).singleOrError())
                .flatMap(result -> RealmInteractorImpl.copyToRealmOrUpdateAsync(result.getMaps()));
    }

    /**
     * componentId only appears in the error message; the request is per event. Any failure falls
     * back to the stored attendee.
     */
    @Override
    public Single<Attendee> getMyAttendee(final long eventId, final long componentId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getMyAttendeeJsonApi(eventId).singleOrError())
                .flatMap(result -> {
                    Attendee attendee = Attendee.fromJsonApi(result.get());
                    if (attendee == null) {
                        return Single.error(new NullPointerException("Could not map attendee from result: eventId: " + eventId + " componentId: " + componentId));
                    }
                    return Single.just(attendee);
                })
                .flatMap(attendee -> Single.just(AttendeeHelper.updateAttendeeFromRealm(attendee)))
                .flatMap(attendee -> RealmInteractorImpl.copyToRealmOrUpdateAsync(attendee))
                .onErrorResumeNext((Throwable throwable) -> handleMyAttendeeError(eventId, throwable));
    }

    /**
     * Reads every page of attended events, merges stored fields, and saves them as RealmMyEvents.
     * Errors fall back to the stored list.
     */
    @Override
    public Single<List<Event>> getMyEvents() {
        return getWholeMyEventListJsonApi()
                .flatMap(result -> Single.just(Event.fromJsonApi(result)))
                .flatMap(events -> Single.just(EventHelper.updateMidiEventListFromRealm(events)))
                .flatMap(events -> handleMyEvents(events))
                .onErrorResumeNext((Throwable throwable) -> handleMyEventsError(throwable));
    }

    @Override
    public Single<RealmResults<Event>> getPastEventList(Realm realm) {
        return getPastEventQuery(realm).flatMap(query -> Single.just(query.findAll()));
    }

    /**
     * Same routing as askQuestion: a positive session id, then a positive live-stream id, else the
     * component poll.
     */
    @Override
    public Single<PollResponse> getPoll(long eventId, long componentId, Long sessionId, Long liveStreamId, long pollId) {
        return eventServiceSingle.flatMap(eventService -> {
            if (sessionId != null && sessionId > 0) {
                return eventService.getSessionPoll(eventId, componentId, sessionId, pollId).singleOrError();
            } else if (liveStreamId != null && liveStreamId > 0) {
                return eventService.getLiveStreamPoll(eventId, componentId, liveStreamId, pollId).singleOrError();
            }
            return eventService.getComponentPoll(eventId, componentId, pollId).singleOrError();
        });
    }

    @Override
    public Single<PollAnswersResponse> getPollAnswers(long eventId, long componentId, Long sessionId, Long liveStreamId) {
        return eventServiceSingle.flatMap(eventService -> {
            if (sessionId != null && sessionId > 0) {
                return eventService.getSessionPollAnswers(eventId, componentId, sessionId).singleOrError();
            } else if (liveStreamId != null && liveStreamId > 0) {
                return eventService.getLiveStreamPollAnswers(eventId, componentId, liveStreamId).singleOrError();
            }
            return eventService.getComponentPollAnswers(eventId, componentId).singleOrError();
        });
    }

    @Override
    public Single<PollListResponse> getPollList(long eventId, long componentId, Long sessionId, Long liveStreamId) {
        return eventServiceSingle.flatMap(eventService -> {
            if (sessionId != null && sessionId > 0) {
                return eventService.getSessionPollList(eventId, componentId, sessionId).singleOrError();
            } else if (liveStreamId != null && liveStreamId > 0) {
                return eventService.getLiveStreamPollList(eventId, componentId, liveStreamId).singleOrError();
            }
            return eventService.getComponentPollList(eventId, componentId).singleOrError();
        });
    }

    // region [Post]

    @Override
    public Single<Post> getPost(long eventId, long componentId, long postId) {
        // The stored post stands in only for offline errors; other failures reach the caller.
        return eventServiceSingle.flatMap(eventService -> eventService.getPostJsonApi(eventId, componentId, postId)
                .singleOrError())
                .flatMap(WallHelper::handlePostJsonApi)
                .flatMap(post1 -> WallHelper.loadPost(post1, eventId))
                .onErrorResumeNext(throwable -> {
                    if (OfflineErrorManager.isOfflineError(throwable)) {
                        // Try and retrieve post from offline db
                        try (Realm realm = Realm.getDefaultInstance()) {
                            Post post = RealmInteractorImpl.getAndCopyFromRealmById(realm,
                                    Post.class,
                                    postId);
                            if (post != null) {
                                return Single.just(post);
                            }
                        }
                    }

                    return Single.error(throwable);
                });
    }


    @Override
    public Single<PaginationHolder<List<Post>>> getPostList(String pageUrl, long eventId, long componentId) {
        // Mini users found while mapping the page are merged with local data and saved before
        // WallHelper.loadPostList finishes the posts; its result replaces the holder's data.
        return getWallPostListJsonApiPage(pageUrl, eventId, componentId)
                .flatMap(document -> {
                    List<User> miniUsers = new ArrayList<>();

                    return Single.just(Post.fromJsonApi(document, miniUsers))
                            .flatMap(posts -> {
                                if (ListUtils.isNotEmpty(miniUsers)) {
                                    UserHelper.updateMiniUserListFromLocal(miniUsers);
                                    RealmInteractorImpl.copyToRealmOrUpdateSync(miniUsers);
                                }

                                return Single.just(posts);
                            })
                            .flatMap(posts -> Single.just(new PaginationHolder<>(posts, document.getMetaJsonApi(), document.getLinkJsonApi())));
                }).flatMap(postPaginationHolder -> WallHelper.loadPostList(postPaginationHolder.getPaginatedData(), eventId, componentId)
                        .flatMap(posts -> {
                            postPaginationHolder.setPaginatedData(posts);

                            return Single.just(postPaginationHolder);
                        }));
    }


    // endregion [Post]

    // region [Question & Answer]

    @Override
    public Single<QuestionAndAnswer[]> getQaItem(long eventId, long componentId,
                                                 @Nullable Long sessionId,
                                                 @Nullable Long liveStreamId) {
        // Emits an array of one element, or an empty array when nothing maps, never null.
        return eventServiceSingle.flatMap(eventService -> {
            if (sessionId != null && sessionId > 0) {
                return eventService.getSessionQAItemJsonApi(eventId, componentId, sessionId).singleOrError();
            } else if (liveStreamId != null && liveStreamId > 0) {
                return eventService.getLiveStreamQAItemJsonApi(eventId, componentId, liveStreamId).singleOrError();
            } else {
                return eventService.getComponentQAItemJsonApi(eventId, componentId).singleOrError();
            }
        }).flatMap(response -> {
            QuestionAndAnswer qamodel = QuestionAndAnswer.fromJsonApi(response.get());
            if (qamodel != null) {
                return Single.just(new QuestionAndAnswer[]{qamodel});
            } else {
                return Single.just(new QuestionAndAnswer[0]);
            }
        });
    }


    @Override
    public Single<PaginationHolder<List<Question>>> getQaList(long eventId, long componentId,
                                                              Long sessionId, Long liveStreamId) {
        // Starts at the first page with an empty suffix.
        return getQuestionListPage("", eventId, componentId, sessionId, liveStreamId);
    }

    @Override
    public Single<Question[]> getQaQuestion(long eventId, long componentId, @Nullable Long sessionId,
                                            @Nullable Long liveStreamId, long questionId) {
        // Same routing as getQaItem, with an empty array when the question does not map.
        return eventServiceSingle.flatMap(eventService -> {
            if (sessionId != null && sessionId > 0) {
                return eventService.getSessionQaQuestionJsonApi(eventId, componentId, sessionId, questionId).singleOrError();
            } else if (liveStreamId != null && liveStreamId > 0) {
                return eventService
                        .getLiveStreamQaQuestionJsonApi(eventId, componentId, liveStreamId, questionId).singleOrError();

            } else {
                return eventService.getComponentQaQuestionJsonApi(eventId, componentId, questionId).singleOrError();
            }
        }).flatMap(response -> {
            Question question = Question.fromJsonApi(response.get());
            if (question != null) {
                return Single.just(new Question[]{question});
            } else {
                return Single.just(new Question[0]);
            }
        });
    }

    // endregion [Question & Answer]

    // region [Qr Item]

    @Override
    public Single<QrItem> getQrItem(long eventId, long componentId) {
        // The code is rendered to a bitmap and stored on the item as a string before saving. If no
        // bitmap is made, the item is saved without an image.
        return eventServiceSingle.flatMap(eventService -> eventService.getQrItem(eventId, componentId).singleOrError())
                .flatMap(qrResponse -> {
                    QrItem qrItem = qrResponse.getQrItem();

                    // Save qr code as bitmap string
                    Bitmap qrBitmap = EventHelper.generateQr(qrItem.getCode());
                    if (qrBitmap != null) {
                        qrItem.setQrImage(EventHelper.bitmapToString(qrBitmap));
                    }

                    // Save on our realm
                    return RealmInteractorImpl.copyToRealmOrUpdateAsync(qrItem);
                });
    }

    // endregion [Qr Item]

    // region [Referral]

    @Override
    public Single<String> getReferIdentifier() {
        return eventServiceSingle.flatMap(eventService -> eventService.getReferIdentifier().singleOrError())
                .flatMap(referResponse -> Single.just(referResponse.getIdentifier()));
    }

    // endregion [Referral]

    // region [Region]

    @Override
    public Single<Region> getRegion(long eventId, long componentId, long regionId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getRegion(eventId, componentId, regionId)
                .singleOrError())
                .flatMap(regionResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(regionResponse.getRegion()));
    }

    @Override
    public Single<List<Region>> getRegions(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getRegions(eventId, componentId).singleOrError())
                .flatMap(regionResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(regionResponse.getRegions()));
    }

    // endregion [Region]

    @Override
    public Single<String> getRoomId(String latitude, String longitude) {
        // Latitude and longitude travel as strings in the request body; only the room id of the
        // response is emitted.
        RoomRequest roomRequest = new RoomRequest();
        roomRequest.setLatitude(latitude);
        roomRequest.setLongitude(longitude);
        return eventServiceSingle.flatMap(eventService -> eventService.getRoom(roomRequest).singleOrError())
                .flatMap(roomResponse -> Single.just(roomResponse.getRoomId()));
    }

    // region [Session]

    @Override
    public Single<Session> getSession(long eventId, long componentId, long sessionId) {
        // A document that maps to no session fails with NullPointerException; otherwise stored
        // fields are merged in before saving.
        return eventServiceSingle.flatMap(eventService -> eventService.getSessionJsonApi(eventId,
                componentId,
                sessionId).singleOrError())
                .flatMap(document -> {
                    Session session = Session.fromJsonApi(document.get());
                    if (session != null) {
                        return Single.just(session);
                    } else {
                        return Single.error(new NullPointerException("Could not fetch session by id: " + sessionId));
                    }
                })
                .flatMap(session -> Single.just(SessionHelper.updateSessionFromRealm(session)))
                .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync);
    }

    @Override
    public Single<List<Session>> getSessions(long eventId, long componentId) {
        return fetchAndPrepareSessions(eventId, componentId);
    }


    @Override
    public Single<List<Session>> getSessionsDifference(long eventId, long componentId) {
        // Board timestamp of the session component, or 0 with no board. A positive value flags the
        // fetched sessions as updated, and failures give an empty list.
        return Single.fromCallable(() -> {
            UserBoard userBoard = EventHelper.getTimestampForComponent("session",
                    eventId,
                    componentId);
            return userBoard != null ? userBoard.getTimestamp() : 0L;
        }).flatMap(timestamp -> fetchSessionsDifference(eventId, componentId, timestamp))
                .onErrorResumeNext(throwable -> recoverSessionsDifference(throwable));
    }

    // endregion [Session]

    // region [Social Networks]

    @Override
    public Single<SocialAccount> getSocialAccount(long eventId, long componentId, long socialAccountId) {
        return eventServiceSingle.flatMap(
                eventService -> eventService.getSocialAccount(eventId, componentId, socialAccountId)
                        .singleOrError())
                .flatMap(socialAccountResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(socialAccountResponse
                        .getSocialAccount()));
    }

    @Override
    public Single<List<SocialAccount>> getSocialAccounts(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getSocialAccounts(eventId, componentId)
                .singleOrError())
                .flatMap(socialAccountListResponse -> RealmInteractorImpl
                        .copyToRealmOrUpdateAsync(socialAccountListResponse.getSocialAccounts()));
    }

    // endregion


    // region [Track]

    @Override
    public Single<Track> getTrack(long eventId, long componentId, long trackId) {
        return eventServiceSingle.flatMap(
                eventService -> eventService.getTrack(eventId, componentId, trackId).singleOrError())
                .flatMap(trackResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(trackResponse.getTrack()));
    }

    @Override
    public Single<List<Track>> getTracks(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getTracks(eventId, componentId).singleOrError())
                .flatMap(trackListResponse -> RealmInteractorImpl
                        .copyToRealmOrUpdateAsync(trackListResponse.getTracks()));
    }

    // endregion [Track]

    // region [Session Exchange]

    @Override
    public Completable getUserSpecificSessionExchangeList(long eventId, long componentId) {
        // Failures are swallowed, so loadSessionComponentCompletely always goes on to the
        // sessions.
        return eventServiceSingle.flatMap(service -> service.getUserSpecificSessionExchangeList(eventId, componentId)
                .singleOrError())
                .flatMap(document -> RealmInteractorImpl.copyToRealmOrUpdateAsync(SessionExchange.fromJsonApi(document)))
                .ignoreElement()
                .onErrorResumeNext(throwable -> recoverUserSpecificSessionExchangeList(throwable));
    }

    // endregion [Session Exchange]

    // region [Video Rooms]

    @Override
    public Single<VideoRoomResponse> getVideoRoom(long eventId, long componentId, long roomId) {
        return eventServiceSingle.flatMap(service -> service.getVideoRoom(eventId, componentId, roomId).singleOrError());
    }

    @Override
    public Single<VideoRoomListResponse> getVideoRoomList(long eventId, long componentId) {
        return eventServiceSingle.flatMap(service -> service.getVideoRoomList(eventId, componentId).singleOrError());
    }

    // endregion [Video Rooms]

    // region [Waiting QA]

    @Override
    public Single<List<Question>> getWaitingQaList(long eventId, long componentId,
                                                   @Nullable Long sessionId, @Nullable Long liveStreamId) {

        // Same routing as getQuestionListPage, but for the waiting queue, and every page is read
        // rather than one.
        return Single.fromCallable(() -> {
            String waitingQaUrl;

            if (sessionId != null && sessionId > 0) {
                waitingQaUrl =
                        String.format(
                                "v4/events/%1$s/components/%2$s%3$s/%4$s/question_and_answer/questions/waiting",
                                eventId,
                                componentId,
                                "/sessions",
                                sessionId);
            } else if (liveStreamId != null && liveStreamId > 0) {
                waitingQaUrl =
                        String.format(
                                "v4/events/%1$s/components/%2$s%3$s/%4$s/question_and_answer/questions/waiting",
                                eventId,
                                componentId,
                                "/live_streams",
                                liveStreamId);
            } else {
                waitingQaUrl =
                        String.format(
                                "v4/events/%1$s/components/%2$s/qa_item/question_and_answer/questions/waiting",
                                eventId,
                                componentId);
            }

            return waitingQaUrl;
        }).flatMap(url -> getWaitingQaListRecursive(url))
                .flatMap(jsonApiDocument -> Single.just(Question.fromJsonApi(jsonApiDocument)));
    }

    // endregion [Waiting QA]

    // region [Web Item]

    @Override
    public Single<WebItem> getWebItem(long eventId, long componentId) {
        return eventServiceSingle.flatMap(
                eventService -> eventService.getWebItem(eventId, componentId).singleOrError())
                .flatMap(webResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(webResponse.getWebItem()));
    }

    // endregion [Web Item]

    @Subscribe
    protected synchronized void handleClearSessionEvent(ClearSessionEvent clearSessionEvent) {
        // Stops this instance from receiving further bus events; listeners already attached are
        // not touched here.
        Logger.log(TAG, "handleClearSessionEvent() called with: clearSessionEvent = [" + clearSessionEvent + "]");

        EVENT_BUS_MANAGER.unregister(this);
    }

    @Subscribe
    protected synchronized void handleRemoveChangeListenerEvent(RemoveChangeListenerEvent removeChangeListenerEvent) {
        // Disposes both subscription containers and forgets every watched pair. The containers are
        // null afterwards, so addDisposable drops anything later given to it.
        Logger.log(TAG, "handleRemoveChangeListenerEvent() called with: removeChangeListenerEvent = [" + removeChangeListenerEvent + "]");

        clearDisposableEventDependent();
        clearDisposableGlobalUpdate();
        clearEventIds();
    }

    @Override
    public synchronized Completable handleSessionReminders() {
        // No component filter: reminders of every component are rescheduled.
        return RealmInteractorImpl.getRealmInstance()
                .flatMapCompletable(this::handleSessionReminders);
    }

    @Override
    public Single<Boolean> hasCommunity(Realm realm) {
        // true when at least one community event is stored.
        return getCommunityQuery(realm)
                .flatMap(communityQuery -> Single.just(communityQuery.count()))
                .map(count -> count > 0);
    }

    @Override
    public Single<Boolean> hasCurrentAndUpcomingEvent(Realm realm) {
        // true when at least one event satisfies the current-and-upcoming query.
        return getCurrentAndUpcomingEventQuery(realm)
                .flatMap(eventQuery -> Single.just(eventQuery.count()))
                .map(count -> count > 0);
    }

    @Override
    public Single<Boolean> hasPastEvent(Realm realm) {
        return getPastEventQuery(realm)
                .flatMap(eventQuery -> Single.just(eventQuery.count()))
                .map(count -> count > 0);
    }

    /**
     * Sends the passphrase, checks the return code, adds the event to RealmMyEvents, then stores
     * the user. The user emitted is the one from the response.
     */
    @Override
    public Single<User> joinEvent(Event event, String passphrase) {

        return eventServiceSingle.flatMap(eventService -> {
            JoinEventRequest joinEventRequest = new JoinEventRequest();
            joinEventRequest.setPassphrase(passphrase);
            return eventService.joinEvent(event.getId(), joinEventRequest).singleOrError();
        }).flatMap(attendeeResponse -> checkJoinResponse(attendeeResponse))
                .flatMap(user -> addEventToMyEvents(event, user))
                .flatMap(user -> setUserAndContinue(user));
    }

    @Override
    public Single<Event> loadEventCompletely(long eventId) {
        // Goes on with willBeAddedMyEvents false and no progress setter.
        return loadEventCompletely(eventId, false);
    }

    @Override
    public synchronized Completable removeComponentMembers(final long componentId) {
        Logger.log(TAG, "removeComponentMembers() called with: componentId = [" + componentId + "]");

        // Deletes, in one transaction, the rows a component owns, chosen by its type; the
        // component row itself stays. A missing component only logs a warning.
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                Component component = RealmInteractorImpl.getRealmObjectById(realm,
                        Component.class,
                        componentId);

                if (component == null) {
                    Logger.warn(TAG, "removeComponentMembers: component is null with id: " + componentId);
                    return;
                }

                final int componentType = component.getTypeId();
                long id = component.getId();

                switch (componentType) {
                    case 1:
                        RealmResults<Description> descriptionRealmResults = getComponentItemsQuery(Description.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(descriptionRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, descriptionRealmResults);
                        }
                        break;
                    // Session components: tracks with isNoTrack false, every session, the
                    // component's reminders and its attendee holders are deleted; no-track tracks
                    // stay.
                    case 2:
                        RealmResults<Track> sessionTrackRealmResults = getComponentItemsQuery(Track.class, realm, id)
                                .equalTo("isNoTrack", false)
                                .findAll();
                        if (ListUtils.isNotEmpty(sessionTrackRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, sessionTrackRealmResults);
                        }

                        RealmResults<Session> sessionRealmResults = getComponentItemsQuery(Session.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(sessionRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, sessionRealmResults);
                        }

                        // Remove reminders
                        ReminderHelper.deleteRemindersByComponent(realm, id);

                        // Remove attendee holders
                        attendeeHolderInteractor.removeWholeComponentAttendeeHolders(realm, id);
                        break;
                    // Attendee components delete every attendee, the user's own included.
                    case 3:
                        // Remove component attendees
                        removeComponentAttendees(realm, id, true);
                        break;
                    case 4:
                        RealmResults<Announcement> announcementRealmResults = getComponentItemsQuery(Announcement.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(announcementRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, announcementRealmResults);
                        }
                        break;
                    case 5:
                        RealmResults<SocialAccount> socialAccountRealmResults = getComponentItemsQuery(SocialAccount.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(socialAccountRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, socialAccountRealmResults);
                        }
                        break;
                    // Item-type components follow the session rule for tracks: only tracks with
                    // isNoTrack false are deleted, then every item.
                    case 6:
                    case 8:
                    case 14:
                        RealmResults<Track> trackRealmResults = getComponentItemsQuery(Track.class, realm, id)
                                .equalTo("isNoTrack", false)
                                .findAll();
                        if (ListUtils.isNotEmpty(trackRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, trackRealmResults);
                        }

                        RealmResults<Item> itemRealmResults = getComponentItemsQuery(Item.class, realm, id)
                                .findAll();
                        if (ListUtils.isNotEmpty(itemRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, itemRealmResults);
                        }
                        break;
                    // Wall components: posts, then the component's mini attendees.
                    case 7:
                        RealmResults<Post> postRealmResults = getComponentItemsQuery(Post.class, realm, id)
                                .findAll();
                        if (ListUtils.isNotEmpty(postRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, postRealmResults);
                        }

                        // Remove mini attendees
                        List miniAttendeeList = AttendeeHelper.getComponentMiniAttendeeListFromRealm(realm,
                                id);
                        if (ListUtils.isNotEmpty(miniAttendeeList)) {
                            RealmInteractorImpl.deleteCascade(realm, miniAttendeeList);
                        }

                        break;
                    case 9:
                        RealmResults<WebItem> webItemRealmResults = getComponentItemsQuery(WebItem.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(webItemRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, webItemRealmResults);
                        }
                        break;
                    case 10:
                        RealmResults<Map> mapRealmResults = getComponentItemsQuery(Map.class, realm, id)
                                .findAll();
                        if (ListUtils.isNotEmpty(mapRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, mapRealmResults);
                        }
                        break;
                    case 11:
                        RealmResults<Region> regionRealmResults = getComponentItemsQuery(Region.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(regionRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, regionRealmResults);
                        }
                        break;
                    case 13:
                        RealmResults<QrItem> qrItemRealmResults = getComponentItemsQuery(QrItem.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(qrItemRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, qrItemRealmResults);
                        }
                        break;
                    case 15:
                        RealmResults<LiveStream> liveStreamRealmResults = getComponentItemsQuery(LiveStream.class,
                                realm, id)
                                .findAll();
                        if (ListUtils.isNotEmpty(liveStreamRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, liveStreamRealmResults);
                        }
                        break;
                    // Types without a case, such as 12, delete nothing.
                    default:
                        Logger.debug(TAG, "removeComponentMembers: componentType was not handled: " + componentType);
                        break;
                }
            }
        });
    }

    @Override
    public synchronized Completable removeComponentWithItsMembers(final long componentId) {
        Logger.log(TAG, "removeComponentWithItsMembers() called with: componentId = [" + componentId + "]");

        // Two transactions: members first, then the component row, which is looked up again
        // because the first transaction has ended.
        return removeComponentMembers(componentId)
                .andThen(RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        Component component = RealmInteractorImpl.getRealmObjectById(realm,
                                Component.class, componentId);


                        if (component != null) {
                            // Remove Component
                            RealmInteractorImpl.deleteCascade(realm, component);
                        }
                    }
                }));
    }

    @Override
    public synchronized Completable removeEventCompletely(long eventId) {
        return removeEventCompletely(eventId, null);
    }

    /**
     * Emits the events of the search response as returned; nothing is stored.
     */
    @Override
    public Single<List<Event>> search(String query, String location, int distance) {
        return eventServiceSingle.flatMap(eventService -> eventService.search(query, location, distance)
                .singleOrError())
                .flatMap(eventResponse -> Single.just(eventResponse.getEvents()));
    }

    /**
     * With doSubscribe true, the instance registers on the bus and attaches the global listeners,
     * which read the current user's id, so a signed-in user is needed then. Both containers start
     * empty.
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

        if (doSubscribe) {
            EVENT_BUS_MANAGER.register(this);
            addGlobalChangeListeners();
        }
    }

    @Override
    public Single<Event> searchWithAccessCode(String accessCode) {
        // Only the first event of the response is used; an answer without events fails with the
        // server's refusal.
        return eventServiceSingle
                .flatMap(eventService -> eventService.searchWithAccessCode(accessCode).singleOrError())
                .flatMap(searchEventResponse -> ListUtils.isEmpty(searchEventResponse.getEvents())
                        ? Single.error(new OnPurposeException(searchEventResponse.getRetCode(), searchEventResponse.getRetMessage()))
                        : Single.just(searchEventResponse.getEvents().get(0)));
    }

    /**
     * Event id, trigger type and submit time come from CarbonReviewManager.
     */
    @Override
    public Completable sendAppReview(boolean positive, String feedback) {
        return sendAppReview(positive,
                carbonReviewManager.getEventId(),
                feedback,
                carbonReviewManager.getTriggerType(),
                carbonReviewManager.getSubmitTime());
    }

    @Override
    public Single<WatcherResponse> sendStreamWatcher(String hashedStreamerId, long eventId) {
        return eventServiceSingle.flatMap(eventService -> eventService
                .sendStreamWatcher(new WatcherRequest(hashedStreamerId, eventId))
                .singleOrError()).onErrorResumeNext(throwable -> handleStreamWatcherError(throwable));
    }

    /**
     * Same session, live-stream, component routing; sessionComponentId is sent in all three cases.
     */
    @Override
    public Single<PollResponse> submitPollAnswer(long eventId,
                                                 long attendeeId,
                                                 Long sessionId,
                                                 Long liveStreamId,
                                                 Long sessionComponentId,
                                                 Long answerId) {

        return eventServiceSingle.flatMap(eventService -> {

            if (sessionId != null && sessionId > 0L) {
                return eventService.voteSessionPoll(new VotePollRequest(answerId), eventId, attendeeId, sessionId, sessionComponentId).singleOrError();
            }

            if (liveStreamId != null && liveStreamId > 0L) {
                return eventService.voteLiveStreamPoll(new VotePollRequest(answerId), eventId, attendeeId, liveStreamId, sessionComponentId).singleOrError();
            }

            return eventService.voteComponentPoll(new VotePollRequest(answerId), eventId, attendeeId, sessionComponentId).singleOrError();
        });
    }

    /**
     * Attaches the listeners after the two-second wait without stamping boards; pairs already
     * recorded are skipped.
     */
    @Override
    public synchronized Completable subscribeToEvent(long eventId) {
        Logger.debug(TAG, "subscribeToEvent() called with: evenId = [" + eventId + "]");
        return addEventDependentChangeListenersAsync(eventId, false).ignoreElement();
    }

    @Override
    public synchronized Completable unsubscribeFromEvent(long eventId) {
        Logger.debug(TAG, "unsubscribeFromEvent() called with: eventId = [" + eventId + "]");
        // The removal runs only when the Completable is subscribed.
        return Completable.create(emitter -> removeEventSubscription(eventId, emitter));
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
                // The board and the entries are both read from databaseReferenceBadge/<key>, and
                // runBadgeUpdate writes the board back to the same node.
                DatabaseReference databaseReferenceComment = databaseReferenceBadge.child(realtimeCommonKeys);
                return RealTimeManager.getUserBoardFromLocal(databaseReferenceComment, user.getId())
                        .<DataSnapshot>flatMap(userBoard -> loadBadgeSnapshot(databaseReferenceComment, userBoard))
                        .flatMap(dataSnapshot -> applyBadgeSnapshot(realTimeTClass, onAsyncGetter, databaseReferenceBadge,
                                realtimeCommonKeys, user, dataSnapshot));

            } else {
                return Single.error(new NullPointerException("doBadgeUpdate: user is null"));
            }
        } else {
            return Single.just(false);
        }
    }

    /**
     * Picks the handler for one badge key. track deletes the track and reloads its parent
     * component's sessions (parent type 1) or items (parent type 2). component removes the
     * component and its members, refetches the event, the component and its type data, then
     * reschedules its reminders. announcement deletes and refetches the announcement. attendee
     * runs a hard refresh only when the stored attendee belongs to the current user.
     */
    private synchronized Single<Boolean> executeBadgeUpdate(DatabaseReference databaseReferenceBadge, String realTimeCommonKeys, OnAsyncSetter<EventProgress> onProgressUpdated) {
        Logger.debug(TAG, "executeBadgeUpdate() called with: databaseReferenceBadge = [" + databaseReferenceBadge + "], realtimeCommonKeys = [" + realTimeCommonKeys + "]");

        switch (realTimeCommonKeys) {
            case "track":
                return doBadgeUpdate(databaseReferenceBadge, realTimeCommonKeys, TrackBadgeRealtime.class, new OnAsyncGetter<Completable, TrackBadgeRealtime>() {
                    @Override
                    public Completable onGet(TrackBadgeRealtime trackRealtime) {
                        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                                    @Override
                                    public void onObjectResult(Realm realm) {
                                        Track track = RealmInteractorImpl.getRealmObjectById(realm, Track.class, trackRealtime.getId());
                                        if (track != null) RealmInteractorImpl.deleteCascade(realm, track);
                                    }
                                }
                        ).andThen(Single.just(trackRealtime.getParentType()))
                                .flatMapCompletable(integer -> {
                                    long eventId = trackRealtime.getEventId();
                                    long componentId = trackRealtime.getComponentId();
                                    // parent type 1 is a session component, 2 an item component
                                    if (1 == integer.intValue()) {
                                        return refreshSessionComponent(eventId, componentId);
                                    } else if (2 == integer.intValue()) {
                                        return refreshItemComponent(eventId, componentId);
                                    } else {
                                        return Completable.complete();
                                    }
                                });
                    }
                });

            case "component":
                return doBadgeUpdate(databaseReferenceBadge, realTimeCommonKeys, new OnAsyncGetter<Completable, RealTime>() {
                    @Override
                    public Completable onGet(RealTime realTime) {
                        // Removal comes first, so members the server no longer has do not linger.
                        // The event is fetched because executeFetchingComponent needs it.
                        return removeComponentWithItsMembers(realTime.getId())
                            .andThen(
                            getEventDetail(realTime.getEventId()).flatMap(event ->
                            getComponent(realTime.getEventId(), realTime.getId()).flatMap(component ->
                            executeFetchingComponent(event, component)))).flatMapCompletable(component ->
                            RealmInteractorImpl.getRealmInstance().flatMapCompletable(realm ->
                            handleSessionReminders(realm, component.getId())));
                    }
                });

            case "announcement":
                return doBadgeUpdate(databaseReferenceBadge, realTimeCommonKeys, new OnAsyncGetter<Completable, RealTime>() {
                    @Override
                    public Completable onGet(RealTime realTime) {
                        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                                    @Override
                                    public void onObjectResult(Realm realm) {
                                        Announcement announcement = RealmInteractorImpl.getRealmObjectById(realm, Announcement.class, realTime.getId());
                                        if (announcement != null) RealmInteractorImpl.deleteCascade(realm, announcement);
                                    }
                                }
                        ).andThen(getAnnouncement(realTime.getEventId(), realTime.getComponentId(), realTime.getId()).ignoreElement());
                    }
                });

            case "attendee":
                return doBadgeUpdate(databaseReferenceBadge, realTimeCommonKeys, new OnAsyncGetter<Completable, RealTime>() {
                    @Override
                    public Completable onGet(RealTime realTime) {
                        return RealmInteractorImpl.getRealmInstance()
                                .flatMap(realm -> {
                                    Logger.debug(TAG, "subscribe: executeBadgeUpdate: starts");
                                    Attendee attendee = AttendeeHelper.getAttendee(realm, realTime.getId());

                                    // Another user's attendee entry changes nothing locally.
                                    if (attendee != null && attendee.getUser().equals(getUser())) {
                                        Logger.debug(TAG, "subscribe: executeBadgeUpdate: user equals");
                                        return Single.just(true);
                                    }

                                    return Single.just(false);

                                }).flatMapCompletable(ifPossibleOwnAttendee -> ifPossibleOwnAttendee ?
                                        doHardRefresh(realTime.getEventId(), onProgressUpdated).ignoreElement() :
                                        Completable.complete());
                    }
                });

            default:
                // no badge handler for other keys
                return null;
        }
    }

    private Single<List<Item>> fetchAndPrepareItems(long eventId, long componentId, long lastTimestamp) {
        // Fetched items are prepared for the event before anything gets them; sessions below also
        // need lastTimestamp.
        return getWholeItemListJsonApi(eventId, componentId, lastTimestamp).flatMap(jsonApis -> prepareFetchedItems(eventId, jsonApis));
    }

    /**
     * lastTimestamp also goes to prepareFetchedSessions, where a positive value flags the sessions
     * as updated.
     */
    private Single<List<Session>> fetchAndPrepareSessions(long eventId, long componentId, long lastTimestamp) {
        return getWholeSessionListJsonApi(eventId, componentId, lastTimestamp).flatMap(sessionJsonApis -> prepareFetchedSessions(eventId, lastTimestamp, sessionJsonApis));
    }

    /**
     * Example: event 42 with the key v4 gives root/v4/event_dependent/42.
     */
    private DatabaseReference getDatabaseReferenceEventDependentEventId(long eventId, @Nullable String... childKeys) {
        return getDatabaseReferenceEventDependent(childKeys).child(String.valueOf(eventId));
    }

    /**
     * Adds badge below the event node: root/v4/event_dependent/42/badge for event 42 and the key
     * v4.
     */
    private DatabaseReference getDatabaseReferenceEventDependentEventIdBadge(long eventId, String... childKeys) {
        return getDatabaseReferenceEventDependentEventId(eventId, childKeys).child("badge");
    }

    private DatabaseReference getDatabaseReferenceRoot(@Nullable String... childKeys) {
        DatabaseReference databaseReference = getDatabaseReferenceRoot();
        // childKeys may be null. The keys are applied in the given order only when the array is not
        // empty; otherwise the base reference is returned unchanged.
        if (ListUtils.isNotEmpty(childKeys)) {
            for (String key : childKeys) {
                databaseReference = databaseReference.child(key);
            }
        }
        return databaseReference;
    }

    private DatabaseReference getDatabaseReferenceUserDependent(String... childKeys) {
        DatabaseReference databaseReference = getDatabaseReferenceRoot();
        if (ListUtils.isNotEmpty(childKeys)) {
            for (String key : childKeys) {
                databaseReference = databaseReference.child(key);
            }
        }
        // the user dependent node sits below the given child path
        return databaseReference.child("user_dependent");
    }

    /**
     * Fresh items are merged with stored state before saving, so local fields survive the refetch.
     */
    private Single<List<Item>> handleItemListResponse(List<ItemJsonApi> responseData, long eventId) {

        return Single.just(Item.fromJsonApi(responseData))
                .flatMap(items -> Single.just(ListItemHelper.updateItemListFromRealm(items)))
                .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync)
                .flatMap(items -> {
                    // UpdateItemListEvent is posted only when the list is not empty and
                    // eventId is positive. With eventId 0, the items are still saved, but no event
                    // is posted.
                    if (ListUtils.isNotEmpty(items) && eventId > 0) {
                        postBusEvent(new UpdateItemListEvent(eventId));
                    }
                    return Single.just(items);
                });
    }

    /**
     * When isUpdated is true, every session is flagged before the merge with stored state, and the
     * flags reach Realm with the save.
     */
    private Single<List<Session>> handleSessionListResponse(List<SessionJsonApi> responseData, long eventId, boolean isUpdated) {

        return Single.just(Session.fromJsonApi(responseData))
                .flatMap(sessions -> {
                    if (isUpdated) {
                        for (Session session : sessions) {
                            session.setUpdated(true);
                        }
                    }
                    return Single.just(sessions);
                })
                .flatMap(sessions -> Single.just(SessionHelper.updateSessionListFromRealm(sessions)))
                .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync)
                .flatMap(sessions -> {
                    if (ListUtils.isNotEmpty(sessions) && eventId > 0) {
                        postBusEvent(new UpdateSessionListEvent(eventId));
                    }
                    return Single.just(sessions);
                });
    }

    /**
     * Takes the 8-argument path with an empty event token, no badge filter and sortBy -1, so with
     * an empty keyword no sort is sent.
     */
    @Override
    public Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean hard, long componentId, long eventId, String keyword) {
        return getAttendeeListPage(hard, componentId, eventId, keyword, false, null, -1);
    }

    @Override
    public Single<RealmResults<Post>> getComponentPosts(Realm realm, long componentId, int userId) {
        return getComponentPosts(realm, componentId, userId, -1L);
    }

    /**
     * Ordered by orderValue. settings.isHidden must equal the flag, so hidden and visible
     * components are queried separately.
     */
    @Override
    public RealmQuery<Component> getComponentsQuery(Realm realm, long eventId, boolean isHidden) {
        return realm.where(Component.class)
                .equalTo("eventId", eventId)
                .equalTo("settings.isHidden", isHidden)
                .sort("orderValue", Sort.ASCENDING);
    }

    @Override
    public DatabaseReference getDatabaseReferenceEventDependent(@Nullable String... childKeys) {
        return getDatabaseReferenceRoot(childKeys).child("event_dependent");
    }

    @Override
    public Single<RealmResults<Announcement>> getEventAnnouncements(Realm realm, long eventId, boolean isHidden) {
        return Single.<RealmResults<Announcement>>create(emitter -> emitLocalEventAnnouncements(realm, eventId, isHidden, emitter))
                .flatMap(results -> syncEventAnnouncements(realm, eventId, results));
    }

    @Override
    public Single<RealmResults<Attendee>> getEventAttendees(Realm realm, long eventId, boolean isHidden) {
        return getEventAttendeesQuery(realm, eventId, isHidden)
                .flatMap(attendeeRealmQuery -> Single.just(attendeeRealmQuery.findAll()));
    }

    /**
     * Attendee components (type 3) of the event with that hidden flag, then their attendees with
     * banned ones excluded.
     */
    @Override
    public Single<RealmQuery<Attendee>> getEventAttendeesQuery(Realm realm, long eventId, boolean isHidden) {
        return Single.<RealmResults<Component>>fromCallable(() -> findLocalEventAttendees(realm, eventId, isHidden))
                .flatMap(results -> toEventAttendeesQuery(realm, results));
    }

    /**
     * The int is the component type to match; items of all matching components come ordered by
     * orderValue.
     */
    @Override
    public Single<RealmResults<Item>> getEventItems(Realm realm, long userId, int componentId, boolean isHidden) {
        return Single.<RealmResults<Item>>create(emitter -> emitLocalEventItems(realm, userId, isHidden, componentId, emitter))
                .flatMap(itemResults -> syncEventItems(realm, itemResults));
    }

    @Override
    public Single<RealmResults<Session>> getEventSessions(Realm realm, long componentId, boolean isHidden) {
        return Single.<RealmResults<Session>>create(emitter -> emitLocalEventSessions(realm, componentId, isHidden, emitter))
                .flatMap(sessions -> syncEventSessions(realm, sessions));
    }

    /**
     * fetchIfCacheIsEmpty gates the offline fallback: when false, any error reaches the caller.
     * The fallback reads RealmInteractorImpl.getLastResult for Event and is used only when it
     * yields events.
     */
    @Override
    public Single<List<Event>> getEvents(boolean fetchIfCacheIsEmpty) {
        return getWholeEventListJsonApi()
                .flatMap(jsonApis -> Single.just(Event.fromJsonApi(jsonApis)))
                .<List<Event>>flatMap(calledEvents -> cacheFetchedEvents(calledEvents))
                .onErrorResumeNext(throwable -> {
                    // offline: fall back to the events cached in Realm
                    if (fetchIfCacheIsEmpty && OfflineErrorManager.isOfflineError(throwable)) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            RealmResults<Event> eventList = RealmInteractorImpl.getLastResult(realm, Event.class);
                            if (ListUtils.isNotEmpty(eventList)) {
                                // copy the cached events out of Realm
                                ArrayList<Event> realmEvents = RealmInteractorImpl.copyArrayListProperties(realm, eventList);
                                if (ListUtils.isNotEmpty(realmEvents)) {
                                    return Single.just(realmEvents);
                                }
                            }
                        }
                    }
                    return Single.error(throwable);
                });
    }

    /**
     * The long in third place is the holder's parent id, -1 from the shorter overload.
     */
    @Override
    public Single<ArrayList<Attendee>> getHolderAttendeesCopy(Realm realm, int sponsorType, long eventId, long sessionId) {
        return Single.create(emitter -> emitHolderAttendeesCopy(realm, sponsorType, eventId, sessionId, emitter));
    }

    /**
     * The two nullable Longs go to the session and live-stream positions, and search becomes the
     * path suffix.
     */
    @Override
    public Single<PaginationHolder<List<Question>>> getQaList(long eventId, long componentId, @Nullable Long fromTime, @Nullable Long toTime, String search) {
        return getQuestionListPage(search, eventId, componentId, fromTime, toTime);
    }

    /**
     * The boolean is not passed on: the load runs with false and no progress setter.
     */
    @Override
    public Single<Event> loadEventCompletely(long eventId, boolean isVisible) {
        return loadEventCompletely(eventId, false, null);
    }

    /**
     * Deletes an event and what hangs off it in stages. First each component goes with its
     * members, reporting progress as removeEventComponents does. Then the event's interaction
     * holders, its mini attendees and finally the event row go, each stage in its own transaction.
     * With no stored components, the later stages still run.
     */
    @Override
    public synchronized Completable removeEventCompletely(final long eventId, OnAsyncSetter<EventProgress> eventProgressOnAsyncSetter) {
        Logger.debug(TAG, "removeEventCompletely() called with: eventId = [" + eventId + "], eventProgressOnAsyncSetter = [" + eventProgressOnAsyncSetter + "]");
        return Single
                .create((SingleOnSubscribe<List<Component>>) emitter -> {
                    try (Realm realm = Realm.getDefaultInstance()) {
                        RealmResults<Component> components = realm
                                .where(Component.class)
                                .equalTo("eventId", eventId)
                                .findAll();
                        if (!ListUtils.isNotEmpty(components)) {
                            emitter.onSuccess(new ArrayList<>());
                            return;
                        }

                        ArrayList<Component> currentComponents = RealmInteractorImpl.copyArrayListProperties(realm, components);
                        if (!ListUtils.isNotEmpty(currentComponents)) {
                            emitter.onSuccess(new ArrayList<>());
                            return;
                        }
                        emitter.onSuccess(currentComponents);
                    }
                })
                .flatMapCompletable(components -> removeEventComponents(eventProgressOnAsyncSetter, components))
                .onErrorResumeNext(error -> onRemoveComponentsError(error))
                .andThen(RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        // delete the post interactions kept for this event
                        String interactedPostHolderId = WallHelper.getInteractedPostHolderId(eventId);

                        ReportedPostIds reportedPostIds = (ReportedPostIds) RealmInteractorImpl.getRealmObjectById(realm, ReportedPostIds.class, interactedPostHolderId);
                        if (reportedPostIds != null) {
                            RealmInteractorImpl.deleteCascade(realm, reportedPostIds);
                        }

                        LikedPostIds likedPostIds = RealmInteractorImpl.getRealmObjectById(realm, LikedPostIds.class, interactedPostHolderId);
                        if (likedPostIds != null) {
                            RealmInteractorImpl.deleteCascade(realm, likedPostIds);
                        }

                        CommentedPostIds commentedPostIds = RealmInteractorImpl.getRealmObjectById(realm, CommentedPostIds.class, interactedPostHolderId);
                        if (commentedPostIds != null) {
                            RealmInteractorImpl.deleteCascade(realm, commentedPostIds);
                        }
                    }
                }))
                .andThen(RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        List miniAttendees = AttendeeHelper.getMiniAttendeeListFromRealm(realm, "event", eventId);
                        if (ListUtils.isNotEmpty(miniAttendees)) {
                            // delete Attendee filtered by EventId
                            RealmInteractorImpl.deleteCascade(realm, miniAttendees);
                        }
                    }
                }))
                .andThen(RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        // delete Event filtered by Id
                        Event event = RealmInteractorImpl.getRealmObjectById(realm, Event.class, eventId);

                        if (event != null) {
                            RealmInteractorImpl.deleteCascade(realm, event);
                        }
                    }
                }));
    }

    /**
     * Reads the user's board for this hard_refresh node, then the entries newer than it, and runs
     * at most one hard refresh, for the newest. With no user the result is FALSE.
     */
    private Single<Boolean> checkHardRefresh(long eventId, DatabaseReference eventsReference, OnAsyncSetter<EventProgress> eventProgressOnAsyncSetter) {
        //check refresh
        DatabaseReference eventDependentHardRefresh = getEventDependentHardRefreshReference(eventsReference, eventId);

        User user = getUser();
        if (user != null) {

            long userId = user.getId();

            return RealTimeManager.getUserBoardFromLocal(eventDependentHardRefresh, userId)
                    .<DataSnapshot>flatMap(userBoardSyncReferenceId -> fetchHardRefreshBoard(eventDependentHardRefresh, userBoardSyncReferenceId))
                    .flatMap(userBoardSnapshot -> handleHardRefreshSnapshot(eventId, eventProgressOnAsyncSetter, eventDependentHardRefresh, userId, userBoardSnapshot));

        } else {
            return Single.just(Boolean.FALSE);
        }
    }

    /**
     * componentId goes in the eventId slot, and sponsorType becomes the holder id in
     * toAttendeePaginationHolder.
     */
    @Override
    public Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean isOnline, long componentId, long sponsorType, String query, boolean checkCheckedIn, @Nullable List<Badge> filterBadges, int page) {
        return getAttendeeListPage(isOnline, "", componentId, sponsorType, query, checkCheckedIn, filterBadges, page);
    }

    /**
     * offset is used as the row limit of the query.
     */
    @Override
    public Single<RealmResults<Post>> getComponentPosts(Realm realm, long componentId, int offset, long time) {
        return Single.create(emitter -> emitComponentPosts(realm, componentId, offset, time, emitter));
    }

    @Override
    public Single<Event> loadEventCompletely(long eventId, OnAsyncSetter<EventProgress> eventProgressOnAsyncSetter) {
        return loadEventCompletely(eventId, false, eventProgressOnAsyncSetter);
    }

    private Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean isOnline, String eventToken, long eventId, long sponsorType, String query, boolean checkCheckedIn, @Nullable List<Badge> filterBadges, final int page) {
        return getAttendeeListJsonApi(eventToken, eventId, query, checkCheckedIn, filterBadges, page)
                .flatMap(document -> toAttendeePaginationHolder(isOnline, sponsorType, document));
    }

    @Override
    public synchronized Completable handleSessionReminders(Realm realm) {
        return handleSessionReminders(realm, null);
    }

    /**
     * The Firebase token is fetched first and its value dropped; if that fetch fails, the load
     * stops. willBeAddedMyEvents decides whether the event joins RealmMyEvents.
     */
    @Override
    public Single<Event> loadEventCompletely(long eventId, boolean willBeAddedMyEvents, OnAsyncSetter<EventProgress> eventProgressOnAsyncSetter) {
        Logger.debug(TAG, "loadEventCompletely() called with: id = [" + eventId + "], willBeAddedMyEvents = [" + willBeAddedMyEvents + "], eventProgressOnAsyncSetter = [" + eventProgressOnAsyncSetter + "]");
        return FMS.getFirebaseToken().ignoreElement()
                .andThen(getComponents(eventId))
                .flatMap(components -> loadComponentsOfEvent(eventProgressOnAsyncSetter, eventId, willBeAddedMyEvents, components));
    }

    @Override
    public Single<RealmResults<Component>> getComponents(Realm realm, long eventId) {
        return Single.create(emitter -> emitComponents(realm, eventId, emitter));
    }

    /**
     * Reschedules only the reminders of sessions in the component with this id.
     */
    @Override
    public synchronized Completable handleSessionReminders(long componentId) {
        return RealmInteractorImpl.getRealmInstance()
                .flatMapCompletable(realm -> handleComponentSessionReminders(componentId, realm));
    }

    @Override
    public Completable sendAppReview(boolean positive, String comment, String contact, long time) {
        // The time argument is not passed on; the app review gets event id -1 and the current
        // time.
        return sendAppReview(positive, -1L, comment, contact, DateHelper.getCurrentTime());
    }

    @Override
    public Single<RealmResults<RealmMyEvents>> getMyEvents(Realm realm) {
        return RealmInteractorImpl.fetchRealmResults(realm, RealmMyEvents.class);
    }

    /**
     * Builds the app review, sends it with the app id, then records telemetry.
     */
    @Override
    public Completable sendAppReview(boolean positive, long eventId, String comment, String contact, long timestamp) {
        return Single.<Review>create(emitter -> createAppReview(positive, eventId, comment, contact, timestamp, emitter))
                .<BaseResponse>flatMap(review -> postAppReview(review))
                .flatMapCompletable(response -> onAppReviewSent(eventId, positive, comment, response));
    }

    @Override
    public Single<RealmResults<RealmFeaturedEvents>> getFeaturedEvents(Realm realm) {
        return RealmInteractorImpl.fetchRealmResults(realm, RealmFeaturedEvents.class);
    }

    // Reschedules the reminders of attended sessions, optionally only those of one component
    @Override
    public synchronized Completable handleSessionReminders(Realm realm, @Nullable Long componentId) {
        // Reads attending exchanges with a positive reminder time. For each one whose session is
        // stored, and belongs to componentId when one is given, SessionHelper reschedules the
        // reminder. zip subscribes all of them at once. With none, the method completes at once,
        // since zip over an empty list would fail.
        List<Single<Boolean>> reminders = new ArrayList<>();
        for (SessionExchange exchange : RealmInteractorImpl.copyArrayListProperties(realm,
                realm.where(SessionExchange.class).equalTo("isAttending", Boolean.TRUE).greaterThan("reminderTime", 0)
                        .findAll())) {
            Session session = SessionHelper.getSession(realm, exchange.getSessionId());
            if (session != null && (componentId == null || componentId.longValue() == session.getComponentId())) {
                reminders.add(SessionHelper.handleSessionReminder(session, exchange).toSingleDefault(Boolean.TRUE));
            }
        }
        if (ListUtils.isNotEmpty(reminders)) {
            return Single.zip(reminders, results -> Boolean.TRUE).ignoreElement();
        }
        return Completable.complete();
    }

    // The following keep the component once one of its dependent fetches has finished
    static Component keepComponentAfterDescriptionFetch(Component component, Description description) throws Exception {
        return component;
    }

    static Component keepComponentAfterFirstListFetch(Component component, List list) throws Exception {
        return component;
    }

    static Component keepComponentAfterAttendeeFetch(Component component, Attendee attendee) throws Exception {
        return component;
    }

    static Component keepComponentAfterSecondListFetch(Component component, List list) throws Exception {
        return component;
    }

    static Component keepComponentAfterThirdListFetch(Component component, List list) throws Exception {
        return component;
    }

    static Component keepComponentAfterFourthListFetch(Component component, List list) throws Exception {
        return component;
    }

    static Component keepComponentAfterFifthListFetch(Component component, List list) throws Exception {
        return component;
    }

    static Component keepComponentAfterSixthListFetch(Component component, List list) throws Exception {
        return component;
    }

    static Component keepComponentAfterWebItemFetch(Component component, WebItem item) throws Exception {
        return component;
    }

    static Component keepComponentAfterQrItemFetch(Component component, QrItem item) throws Exception {
        return component;
    }

    static Component keepComponentAfterLiveStreamFetch(Component component, LiveStream stream) throws Exception {
        return component;
    }

    static BadgeIdsRealtime passBadgeIdsRealtime(BadgeIdsRealtime realtime) throws Exception {
        return realtime;
    }

    static Event keepEventAfterResult(Event event, Boolean result) throws Exception {
        return event;
    }
}
