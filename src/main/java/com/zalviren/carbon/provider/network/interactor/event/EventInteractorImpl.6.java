package com.zalviren.carbon.provider.network.interactor.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Question;
import com.zalviren.carbon.model.entity.Review;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.event.BadgeUpdateProgressEvent;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.model.request.QARequest;
import com.zalviren.carbon.model.request.ReviewRequest;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.WatcherResponse;
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper;
import com.zalviren.carbon.provider.helper.ChatHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.provider.network.service.EventService;
import com.zalviren.carbon.view.home.HomeActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.NetworkUtil;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Event-level data access that combines the EventService API, the local Realm store and realtime
 * database references. Per-event watcher state lives in watchingEventIds and is changed only
 * through synchronized methods.
 */
public class EventInteractorImpl implements EventInteractor {

    /**
     * One bus shared by every instance; postBusEvent always goes through it.
     */
    private static final EventBusManager EVENT_BUS_MANAGER = BasePresenterImpl.getEventBusManager();
    protected final String TAG = getClass().getSimpleName();

    @NonNull
    private final CarbonTelemetryListener telemetry;
    @NonNull
    private final Single<EventService> eventServiceSingle;
    @NonNull
    private final RealmInteractor realmInteractor;
    @NonNull
    private final AttendeeHolderInteractor attendeeHolderInteractor;
    /**
     * Maps a watcher class to the event ids it already watches. willContinue adds ids and
     * removeEventId drops them.
     */
    @NonNull
    private final HashMap<Class<?>, Set<Long>> watchingEventIds;
    @NonNull
    private final DatabaseReference databaseReferenceRoot;

    /**
     * Target precedence is session, then live stream, then component. A null or non-positive
     * session or stream id counts as absent.
     */
    @Override
    public Single<Question> askQuestion(String question, boolean anonymous, long eventId, long componentId, @Nullable Long sessionId, @Nullable Long liveStreamId) {
        return eventServiceSingle.flatMap(eventService -> {
            if (sessionId != null && sessionId > 0L) {
                return eventService.postSessionQAJsonApi(eventId, componentId, sessionId, new QARequest(question, anonymous))
                        .I();
            }
            if (liveStreamId != null && liveStreamId > 0L) {
                return eventService.postLiveStreamQAJsonApi(eventId, componentId, liveStreamId, new QARequest(question, anonymous))
                        .I();
            }
            return eventService.postComponentQAJsonApi(eventId, componentId, new QARequest(question, anonymous))
                    .I();
        }).flatMap(rootResponse -> {
            final Question questionObj = Question.fromJsonApi(rootResponse.get());
            if (questionObj != null) {
                return Single.just(questionObj);
            }
            // Throwing here turns into an error of the returned Single, so callers never receive a
            // null question.
            throw new RuntimeException("Question in the response is null");
        });
    }

    @Override
    public Single<String> checkAppVersion() {
        // Errors from the request or from handling the response go to handleVersionCheckError and
        // do not reach the caller directly.
        return eventServiceSingle.flatMap(eventService -> eventService.checkAppVersion(CarbonAppInfoHelper.getAppId())
                .I())
                .flatMap(versionCheckResponse -> handleVersionCheckResponse(versionCheckResponse))
                .onErrorResumeNext(throwable -> handleVersionCheckError(throwable));
    }

    /**
     * Emits a pair whose second value is the event, Nullable.
     */
    @Override
    public synchronized Single<Pair<Boolean, Event>> checkBadgeUpdate(long eventId, OnAsyncSetter<EventProgress> eventProgressOnAsyncSetter) {
        // Synchronization covers only building the chain, not its later execution. The second
        // value of the pair is null when offline.
        Logger.log(TAG, "checkBadgeUpdate() called with: eventId = [" + eventId + "], eventProgressOnAsyncSetter = [" + eventProgressOnAsyncSetter + "]");
        // Offline returns (false, null) at once without touching any realtime reference.
        if (!NetworkUtil.isConnected()) {
            return Single.just(new Pair<>(false, null));
        }
        List<Single<Boolean>> singleBoolList = new ArrayList<>();
        DatabaseReference eventDependentBadgeRef = getDatabaseReferenceEventDependentEventIdBadge(eventId);
        // The track badge is read under the "v4" path and the other three under the default badge
        // path. Only the attendee source gets the progress setter.
        singleBoolList.add(executeBadgeUpdate(getDatabaseReferenceEventDependentEventIdBadge(eventId, "v4"), "track"));
        singleBoolList.add(executeBadgeUpdate(eventDependentBadgeRef, "announcement"));
        singleBoolList.add(executeBadgeUpdate(eventDependentBadgeRef, "component"));
        singleBoolList.add(executeBadgeUpdate(eventDependentBadgeRef, "attendee", eventProgressOnAsyncSetter));
        // Total components : track, announcement, component, attendee
        final int[] componentCount = new int[1];
        Arrays.fill(componentCount, 0);
        final boolean[] updateEvent = new boolean[singleBoolList.size()];
        Arrays.fill(updateEvent, false);
        return Single.d(singleBoolList)
                .i(isUpdated -> collectBadgeUpdateResult(updateEvent, componentCount, isUpdated))
                .u()
                .flatMap(isUpdated -> finishBadgeUpdate(updateEvent, eventId, isUpdated));
    }

    /**
     * The outcome decides whether a badge counts as updated. An acceptable realtime error counts
     * as updated (TRUE). An IllegalArgumentException or OnPurposeException means not updated
     * (FALSE) without an error, and any other throwable is propagated.
     */
    private SingleSource handleBadgeUpdateError(Throwable throwable) throws Exception {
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
     * The progress event is posted before the update runs. The getter must return a Completable or
     * the cast fails.
     */
    private SingleSource runBadgeUpdate(OnAsyncGetter getter, DatabaseReference databaseReference, String childKey, User user, RealTime realTime) throws Exception {
        postBusEvent(new BadgeUpdateProgressEvent());
        return ((Completable) getter.onGet(realTime))
                .andThen(Single.just(Boolean.TRUE))
                .onErrorResumeNext(throwable -> handleBadgeUpdateError(throwable))
                .k(isUpdated -> {
                    // The board is stamped only for a real update with a non-null realTime, using
                    // that realTime's last-updated time. user must be non-null here.
                    if (isUpdated && realTime != null) {
                        long lastUpdatedAt = realTime.getLastUpdatedAt();
                        RealTimeManager.setUserBoardToLocal(databaseReference.child(childKey), lastUpdatedAt, user.getId());
                    }
                });
    }

    /**
     * lastUpdatedAt must be non-null because it is unboxed. The value passed is one above it as a
     * double: 1500 gives 1501.0.
     */
    private void fetchHardRefreshSingleItems(DatabaseReference databaseReference, Long lastUpdatedAt, SingleEmitter emitter) throws Exception {
        databaseReference.child("set").child("single_item").g("last_updated_at").k(lastUpdatedAt.longValue() + 1.0)
                .c(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        DatabaseException exception = databaseError.toException();
                        Logger.error(TAG, "checkHardRefresh onCancelled: ", exception);
                        // A callback that arrives after the subscriber has disposed is dropped
                        // rather than sent to a finished emitter.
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
     * Emits the hard-refresh result unchanged. realTime must be non-null whenever the refresh
     * succeeds.
     */
    private SingleSource completeHardRefresh(long eventId, OnAsyncSetter attendeeAsyncSetter, DatabaseReference databaseReference, long userId, RealTime realTime) throws Exception {
        Logger.log(TAG, "checkHardRefresh: getObject: " + realTime);
        return doHardRefresh(eventId, attendeeAsyncSetter).flatMap(fetchSuccess -> Single.create(emitter -> {
            // the user board is set only after the hard refresh succeeded
            if (fetchSuccess) {
                long bet = realTime.getLastUpdatedAt();
                RealTimeManager.setUserBoardToLocal(databaseReference, bet, userId);
            }
            emitter.onSuccess(fetchSuccess);
        }));
    }

    private CompletableSource loadUserToRealm(User user, User cachedUser) throws Exception {
        return realmInteractor.loadUser(user);
    }

    /**
     * A failed component fetch is logged and replaced by the component itself, so one failure does
     * not fail the combined wait over all components.
     */
    private SingleSource recoverComponentFetch(Component component, Throwable throwable) throws Exception {
        Logger.error(TAG, "apply: component id: " + component.getId(), throwable);
        return Single.just(component);
    }

    /**
     * Progress starts at EventProgress(100, 3). The event is added to my events only for an
     * authorized user. Every element of componentListTemp must be a Component.
     */
    private SingleSource fetchEventComponents(OnAsyncSetter eventProgressOnAsyncSetter, boolean isAuthorizedUser, List componentListTemp, Event event) throws Exception {
        if (eventProgressOnAsyncSetter != null) {
            eventProgressOnAsyncSetter.onObjectResult(new EventProgress(100, 3));
        }
        if (isAuthorizedUser) {
            addMyEvents(event);
        }
        // Sorts the caller's list in place.
        sortComponentListForFetchingOrder(componentListTemp);
        List<Single<Integer>> singleList = new ArrayList<>();
        int allStateCount = 0;
        for (Object componentObject : componentListTemp) {
            final Component componentTemp = (Component) componentObject;
            // Each component is worth one progress state, and types 2, 6 and 8 are worth two. For
            // types 3, 2 and 5 the total is 1 + 2 + 1 = 4.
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
                    .z(Schedulers.d())
                    .onErrorResumeNext(error -> recoverComponentFetch(componentTemp, error))
                    .map(c -> finalIncrementTemp));
        }
        // Progress is wrapped in only when a setter exists and at least one component is fetched.
        if (eventProgressOnAsyncSetter != null && ListUtils.isNotEmpty(singleList)) {
            final int[] fullStateCount = {allStateCount};
            for (int i = 0, singleListSize = singleList.size(); i < singleListSize; i++) {
                final int allStateCountTemp = allStateCount;
                singleList.set(i, singleList.get(i)
                        .k(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer increment) throws Exception {
                                Logger.log(TAG, "accept() called with increment = [" + increment + "]");
                                synchronized (this) {
                                    // Each finished component subtracts its own count. With a
                                    // total of 4, finishing the type-2 component leaves 2 and
                                    // reports 4 - 2 = 2 done.
                                    fullStateCount[0] -= increment;
                                    eventProgressOnAsyncSetter.onObjectResult(new EventProgress(event, allStateCountTemp, allStateCountTemp - fullStateCount[0]));
                                }
                            }
                        }));
            }
        }
        // Waits for every component fetch. With no components, RxJava signals
        // NoSuchElementException here.
        return Single.zip(singleList, objects -> objects[0])
                .flatMap(integer -> Single.create(emitter -> {
                    // The Realm is closed when the try block ends. The emitter is called inside
                    // the still-open transaction.
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(r -> {
                            Event eventTemp = RealmInteractorImpl.getRealmObjectById(r, Event.class, event.getId());
                            if (eventTemp != null) {
                                eventTemp.setSuccessfullyLoaded(true);
                                RealmMyEvents myEvents = RealmInteractorImpl.getLastObject(r, RealmMyEvents.class);
                                if (myEvents != null) {
                                    List<Event> eventList = myEvents.getEvents();
                                    if (ListUtils.isNotEmpty(eventList)) {
                                        // The event is appended to the stored list only when that
                                        // list is non-empty and does not already hold it.
                                        if (!eventList.contains(eventTemp)) {
                                            eventList.add(eventTemp);
                                            RealmInteractorImpl.copyToRealmOrUpdateSync(myEvents);
                                        }
                                    }
                                }
                                // The copy is emitted instead of the managed object, which becomes
                                // unusable once this Realm is closed.
                                final Event copiedEvent = RealmInteractorImpl.copyObjectProperties(r, eventTemp);
                                if (copiedEvent != null) {
                                    emitter.onSuccess(copiedEvent);
                                    return;
                                }
                            }
                            // Reached when the event is not in Realm or its copy is null.
                            emitter.onError(new NullPointerException("Event is null"));
                        });
                    }
                }));
    }

    private SingleSource attachEventListeners(Event event) throws Exception {
        // Registers the event-dependent listeners, then applies EventFlagApplier to the event.
        return addEventDependentChangeListenersAsync(event.getId(), true)
                .map(new EventFlagApplier(event));
    }

    private void markReadAtFirst(long eventId, DatabaseReference databaseReference, SingleEmitter emitter) throws Exception {
        // The boards are stamped before the reference is emitted, so subscribers see them already
        // set.
        setReadAtFirst(eventId);
        emitter.onSuccess(databaseReference);
    }

    private CompletableSource handleSessionRemindersInRealm(Realm realm) throws Exception {
        return handleSessionReminders(realm, null);
    }

    private SingleSource scheduleSessionReminders(Event event) throws Exception {
        // Waits 500 ms on the main thread before opening the Realm for the reminders. The event
        // itself is emitted unchanged.
        return Completable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .andThen(RealmInteractorImpl.getRealmInstance())
                .flatMapCompletable(realm -> handleSessionRemindersInRealm(realm))
                .andThen(Single.just(event));
    }

    private CompletableSource removeEventComponents(OnAsyncSetter eventProgressOnAsyncSetter, List componentList) throws Exception {
        // A null or empty list completes at once.
        if (ListUtils.isNotEmpty(componentList)) {
            final List<Single<Integer>> singleStepList = new ArrayList<>();
            for (int i = 0, componentListSize = componentList.size(); i < componentListSize; i++) {
                final Component component = (Component) componentList.get(i);
                // Each removal emits its 1-based position. For 4 components the steps emit 1 to 4
                // against a total of 4. A failed removal goes through handleComponentRemovalError.
                singleStepList.add(removeComponentWithItsMembers(component.getId())
                        .onErrorResumeNext(throwable -> handleComponentRemovalError(throwable))
                        .toSingleDefault(i + 1));
            }
            if (ListUtils.isNotEmpty(singleStepList)) {
                final int singleTotalSize = singleStepList.size();
                return Single.d(singleStepList).i(integer ->
                        reportComponentRemovalProgress(singleTotalSize, eventProgressOnAsyncSetter, integer))
                        .u().r();
            }
        }
        return Completable.complete();
    }

    private CompletableSource handleRemoveEventError(Throwable throwable) throws Exception {
        Logger.error(TAG, "removeEventCompletely apply: ", throwable);
        // A NoSuchElementException counts as a completed removal.
        if (throwable instanceof NoSuchElementException) {
            return Completable.complete();
        }
        return Completable.error(throwable);
    }

    private void createAppReview(boolean appOpinion, long eventId, String appReviewOpinion, String from, long millis, SingleEmitter emitter) throws Exception {
        final Review review = new Review(appOpinion);
        // -1 means the review is not tied to any event. getUser() must return a non-null user.
        if (eventId != -1L) {
            review.setEventId(eventId);
        }
        review.setUserId(getUser().getId());
        review.setFeedback(appReviewOpinion);
        review.setTriggerType(from);
        review.setSubmitTime(millis);
        emitter.onSuccess(review);
    }

    private SingleSource postAppReview(Review finalReview) throws Exception {
        return eventServiceSingle.flatMap(eventService -> eventService.sendAppReview(new ReviewRequest(finalReview), CarbonAppInfoHelper.getAppId())
                .I());
    }

    private CompletableSource trackAppReview(long eventId, boolean appOpinion, String appReviewOpinion, BaseResponse baseResponse) throws Exception {
        // The server response is not inspected; only telemetry is recorded.
        telemetry.trackAppRate(eventId, appOpinion, appReviewOpinion);
        return Completable.complete();
    }

    private SingleSource handleStreamWatcherError(Throwable throwable) throws Exception {
        Logger.error(TAG, "sendStreamWatcher: ", throwable);
        // A failure yields an empty WatcherResponse, so callers never see this error.
        return Single.just(new WatcherResponse());
    }

    private void releaseEventSubscription(long eventId, CompletableEmitter emitter) throws Exception {
        // Realtime references are removed first, then the disposables are cleared, then the id is
        // forgotten. Only after that does the call complete.
        RealTimeManager.removeChildEventDependentReferences(eventId);
        clearDisposableEventDependent();
        clearEventId(eventId);
        emitter.onComplete();
    }

    private Single<List<Item>> loadItemComponentCompletely(long eventId, long componentId) {
        return getUserSpecificItemExchangeList(eventId, componentId)
                .e(getItems(eventId, componentId));
    }

    private Single<List<Session>> loadSessionComponentCompletely(long eventId, long componentId) {
        return getUserSpecificSessionExchangeList(eventId, componentId)
                .e(getSessions(eventId, componentId));
    }

    private static void postBusEvent(Object object) {
        EVENT_BUS_MANAGER.post(object);
    }

    private Completable refreshItemComponent(long eventId, long componentId) {
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        // Cascade-deletes every cached Item of the component; the reload from the
                        // server is chained to this transaction.
                        RealmInteractorImpl.deleteCascade(realm, getComponentItemsQuery(Item.class, realm, componentId).findAll());
                    }
                })
                .c(loadItemComponentCompletely(eventId, componentId)
                        .r());
    }

    private Completable refreshSessionComponent(long eventId, long componentId) {
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        // Same as the Item refresh, for the component's sessions.
                        RealmInteractorImpl.deleteCascade(realm, getComponentItemsQuery(Session.class, realm, componentId).findAll());
                    }
                })
                .c(loadSessionComponentCompletely(eventId, componentId)
                        .r());
    }

    private synchronized void removeComponentAttendees(Realm realm, long componentId, boolean includeMyself) {
        // Attendee holders are removed before the attendees themselves.
        attendeeHolderInteractor.removeWholeComponentAttendeeHolders(realm, componentId);
        RealmQuery<Attendee> attendeeRealmQuery = getComponentItemsQuery(Attendee.class, realm, componentId);
        // Without includeMyself, the current user's own attendee record is kept. getUser() must be
        // non-null in that case.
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

    public static synchronized Completable removeComponentWithItsMembersGlobal(long componentId) {
        // Depends on HomeActivity's controller component being available when called.
        return HomeActivity.getHomeControllerComponent()
                .eventInteractor()
                .removeComponentWithItsMembers(componentId);
    }

    public static synchronized Completable removeEventCompletelyGlobal(long eventId) {
        return HomeActivity.getHomeControllerComponent()
                .eventInteractor()
                .removeEventCompletely(eventId);
    }

    private synchronized <T> void removeEventId(long eventId, Class<T> remover) {
        Set<Long> eventIdList = watchingEventIds.get(remover);
        // A watcher with no set yet gets an empty one. Afterwards willContinue returns true for
        // this id again.
        if (eventIdList == null) {
            eventIdList = new HashSet<>();
        } else {
            eventIdList.remove(eventId);
        }
        watchingEventIds.put(remover, eventIdList);
    }

    private synchronized void setReadAtFirst(long eventId) {
        Logger.log(TAG, "setReadAtFirst() called with: eventId = [" + eventId + "]");
        // Does nothing without a user.
        final User user = getUser();
        if (user != null) {
            final long userId = user.getId();
            // Every board gets the same stamp, one above ChatHelper.getNowForChat().
            final long firstBet = ChatHelper.getNowForChat() + 1;
            DatabaseReference eventDependentPostRef = getDatabaseReferenceEventDependentEventId(eventId);
            final String[] postChildKeys = new String[]{
                    "item",
                    "session",
                    "session_rating",
                    "track",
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
                RealTimeManager.setUserBoardToLocal(eventDependentPostRef.child(childKey), firstBet, userId);
            }
            // These keys live under the "v4" path rather than the default event path.
            eventDependentPostRef = getDatabaseReferenceEventDependentEventId(eventId, "v4");
            final String[] postChildKeysV4 = new String[]{
                    "session_join",
                    "post",
                    "post_comment",
                    "comment",
                    "post_like",
            };
            for (String childKey : postChildKeysV4) {
                RealTimeManager.setUserBoardToLocal(eventDependentPostRef.child(childKey), firstBet, userId);
            }
            // badge
            final DatabaseReference eventDependentBadgeRef = getDatabaseReferenceEventDependentEventIdBadge(eventId);
            final String[] badgeChildKeys = new String[]{
                    "track",
                    "announcement",
                    "component",
                    "attendee",
            };
            for (String childKey : badgeChildKeys) {
                RealTimeManager.setUserBoardToLocal(eventDependentBadgeRef.child(childKey), firstBet, userId);
            }
            // hard refresh
            final DatabaseReference eventDependentHardRefreshRef = getEventDependentHardRefreshReference(databaseReferenceRoot, eventId);
            // The hard-refresh board is stamped both under the root and under the user-dependent
            // node keyed by the user id.
            RealTimeManager.setUserBoardToLocal(eventDependentHardRefreshRef, firstBet, userId);
            final DatabaseReference eventDependentHardRefreshRefFirebase = getDatabaseReferenceUserDependent()
                    .child(String.valueOf(userId));
            RealTimeManager.setUserBoardToLocal(getEventDependentHardRefreshReference(eventDependentHardRefreshRefFirebase, eventId), firstBet, userId);
        }
    }

    private void sortComponentListForFetchingOrder(List<Component> componentList) {
        if (ListUtils.isNotEmpty(componentList)) {
            // Components of type 3 go first; the rest are ordered by ascending id.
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
     * Returns true and records the id the first time a watcher class asks for an event, and false
     * on every repeat until removeEventId drops it.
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
}
