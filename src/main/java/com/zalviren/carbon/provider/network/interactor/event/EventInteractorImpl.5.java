package com.zalviren.carbon.provider.network.interactor.event;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.AttendeeHolder;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.CommentedPostIds;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.LikedPostIds;
import com.zalviren.carbon.model.entity.ReportedPostIds;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.ItemJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MidiEventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.QuestionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.WallUserSpecificJsonApi;
import com.zalviren.carbon.model.entity.realtime.BadgeIdsRealtime;
import com.zalviren.carbon.model.realm.RealmFeaturedEvents;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.model.response.AttendeeResponse;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.ListItemHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.helper.WallHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.provider.network.service.EventService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public class EventInteractorImpl implements EventInteractor {

    protected final String TAG = getClass().getSimpleName();

    private final SessionManager sessionManager;

    private final RealmInteractor realmInteractor;

    private final Single<EventService> eventServiceSingle;

    private final AttendeeHolderInteractor attendeeHolderInteractor;

    /**
     * Replaces the cached event list with the given one. The steps run in this order: deprecated
     * events are deleted, the new list is stored, then the community check runs. The result is
     * always the input list, unchanged.
     */
    private SingleSource saveAllEventsThenReturn(List list) throws Exception {

        RealmList<Event> allEvents = new RealmList<>();
        allEvents.addAll(list);

        return deleteDeprecatedEvents()
                .c(realmInteractor.loadAllEventList(allEvents))
                .c(checkHasCommunity())
                .e(Single.just(list));
    }

    private SingleSource saveFeaturedEvents(List list) throws Exception {

        Logger.debug(TAG, "flatMap events to realm called");

        RealmList<Event> realmEventList = new RealmList<>();
        realmEventList.addAll(list);

        return realmInteractor.loadFeaturedEvents(new RealmFeaturedEvents(realmEventList))
                .e(Single.just(list));
    }

    private SingleSource loadFeaturedEventsFallback(Throwable throwable) throws Exception {

        Logger.debug(TAG, "apply() called with: throwable = [" + throwable + "]");

        // The cache is used only for offline errors or IllegalStateException. Any other error is
        // passed on as is, even when cached featured events exist.
        if (OfflineErrorManager.isOfflineError(throwable) || throwable instanceof IllegalStateException)
            try (Realm realm = Realm.getDefaultInstance()) {

                RealmFeaturedEvents lastObject = RealmInteractorImpl.getLastObject(realm, RealmFeaturedEvents.class);

                if (lastObject == null)
                    return Single.error(throwable);

                List events = lastObject.getEvents();

                if (events == null)
                    return Single.error(throwable);

                ArrayList eventList = RealmInteractorImpl.copyArrayListProperties(realm, events);

                // An empty cached list counts as a miss, so the caller gets the original error
                // rather than an empty result.
                if (ListUtils.isNotEmpty(eventList))
                    return Single.just(eventList);
            }

        return Single.error(throwable);
    }

    /**
     * When no holder matches the type, holder id and parent id, an empty list is emitted.
     */
    private void emitHolderAttendees(final Realm realm, final int holderType, final long holderId, final long parentId, final SingleEmitter emitter) throws Exception {

        AttendeeHolder attendeeHolder = attendeeHolderInteractor.getAttendeeHolder(realm, holderType, holderId, parentId);

        if (attendeeHolder != null) {
            emitter.onSuccess(new ArrayList<>(attendeeHolder.getAttendeeList()));
        }

        emitter.onSuccess(new ArrayList<>());
    }

    private SingleSource fetchItemsDifference(long holderId, long eventId, Long lastUpdatedAt) throws Exception {

        return fetchAndPrepareItems(holderId, eventId, lastUpdatedAt);
    }

    /**
     * A failed difference fetch is logged and turned into an empty list, so the chain goes on as
     * if nothing had changed.
     */
    private SingleSource recoverItemsDifference(Throwable throwable) throws Exception {

        Logger.error(TAG, "getItemsDifference: ", throwable);

        return Single.just(new ArrayList<>());
    }

    /**
     * Falls back to the attendee stored locally for this event. If there is none, the original
     * network error is passed on.
     */
    private SingleSource recoverMyAttendee(long eventId, Throwable throwable) throws Exception {

        Logger.error(TAG, "getMyAttendee: ", throwable);

        Attendee attendee = AttendeeHelper.getMyEventAttendee(eventId);

        if (attendee != null)
            return Single.just(attendee);

        return Single.error(throwable);
    }

    private SingleSource saveMyEvents(List list) throws Exception {

        Logger.debug(TAG, "flatMap events to realm called");

        RealmList<Event> realmEventList = new RealmList<>();
        realmEventList.addAll(list);

        return realmInteractor.loadMyEvents(new RealmMyEvents(realmEventList))
                .e(Single.just(list));
    }

    /**
     * Unlike the featured-events fallback, this accepts any error. A non-empty cached list is
     * returned in place of the error.
     */
    private SingleSource loadMyEventsFallback(Throwable throwable) throws Exception {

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
                .e(Single.error(throwable));
    }

    private SingleSource fetchSessionsDifference(long holderId, long eventId, Long lastUpdatedAt) throws Exception {

        return fetchAndPrepareSessions(holderId, eventId, lastUpdatedAt);
    }

    /**
     * A failed difference fetch is logged and turned into an empty list, so the chain goes on as
     * if nothing had changed.
     */
    private SingleSource recoverSessionsDifference(Throwable throwable) throws Exception {

        Logger.error(TAG, "getSessionsDifference: ", throwable);

        return Single.just(new ArrayList<>());
    }

    /**
     * Merges the reported, liked and commented post ids into one holder per kind for this event. A
     * holder is created when none exists yet. An empty id list leaves the stored holder for that
     * kind untouched.
     */
    private CompletableSource saveUserSpecificForWall(final long eventId, final CarbonObjectDocument<WallUserSpecificJsonApi> wallUserSpecificResponse) throws Exception {

        return RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {

                synchronized (this) {

                    WallUserSpecificJsonApi resource = wallUserSpecificResponse.get();

                    // A document without a resource writes nothing.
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
     * Failure is logged and Completable.f() is returned in place of the error.
     */
    private CompletableSource recoverUserSpecificForWall(Throwable throwable) throws Exception {

        Logger.error(TAG, "getUserSpecificForWall: ", throwable);

        return Completable.f();
    }

    private CompletableSource recoverUserSpecificItemExchangeList(Throwable throwable) throws Exception {

        Logger.error(TAG, "getUserSpecificItemExchangeList: ", throwable);

        return Completable.f();
    }

    private CompletableSource recoverUserSpecificSessionExchangeList(Throwable throwable) throws Exception {

        Logger.error(TAG, "getUserSpecificSessionExchangeList: ", throwable);

        return Completable.f();
    }

    private SingleSource getWaitingQaListRecursive(String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<String, Single<CarbonArrayDocument<QuestionJsonApi>>>() {
            @Override
            public Single<CarbonArrayDocument<QuestionJsonApi>> onGet(String nextLink) {
                return eventServiceSingle.n(eventService -> eventService.getQaListJsonApi(nextLink).I());
            }
        });
    }

    private SingleSource getWholeEventListRecursive(String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<String, Single<CarbonArrayDocument<MidiEventJsonApi>>>() {
            @Override
            public Single<CarbonArrayDocument<MidiEventJsonApi>> onGet(String nextLink) {

                return getEventListJsonApiPage(nextLink);
            }
        });
    }

    /**
     * Each page goes through the difference handling tagged "item" with this event and component
     * before it joins the result.
     */
    private SingleSource getWholeItemListRecursive(long eventId, long componentId, String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<String, Single<CarbonArrayDocument<ItemJsonApi>>>() {
            @Override
            public Single<CarbonArrayDocument<ItemJsonApi>> onGet(String nextLink) {

                return getItemListJsonApiPage(nextLink)
                        .n(itemJsonApiCarbonArrayDocument -> EventHelper.handleResponseForDifference(itemJsonApiCarbonArrayDocument,
                                "item", eventId, componentId));
            }
        }, true);
    }

    private SingleSource getWholeMyEventListRecursive(String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<String, Single<CarbonArrayDocument<MidiEventJsonApi>>>() {
            @Override
            public Single<CarbonArrayDocument<MidiEventJsonApi>> onGet(String nextLink) {

                return getMyEventListJsonApiPage(nextLink);
            }
        });
    }

    /**
     * Each page goes through the difference handling tagged "session" with this event and
     * component before it joins the result.
     */
    private SingleSource getWholeSessionListRecursive(long eventId, long componentId, String initialUrl) throws Exception {

        return MoshiHelper.getResourceListRecursion(initialUrl, new OnAsyncGetter<String, Single<CarbonArrayDocument<SessionJsonApi>>>() {
            @Override
            public Single<CarbonArrayDocument<SessionJsonApi>> onGet(String nextLink) {

                return getSessionListJsonApiPage(nextLink)
                        .n(sessionJsonApiCarbonArrayDocument -> EventHelper.handleResponseForDifference(sessionJsonApiCarbonArrayDocument,
                                "session", eventId, componentId));
            }
        }, true);
    }

    /**
     * Nothing is written when the update has no badge ids or when there is no local attendee for
     * the event.
     */
    private CompletableSource handleBadgeIdsRealtime(final int componentType, final BadgeIdsRealtime badgeIdsRealtime) throws Exception {

        List<Long> carbonBadgeIds = badgeIdsRealtime.getBadgeIds();

        if (ListUtils.isEmpty(carbonBadgeIds)) {
            return Completable.f();
        }

        Attendee attendee = AttendeeHelper.getMyEventAttendee(badgeIdsRealtime.getEventId());
        if (attendee == null) {
            return Completable.f();
        }

        List<Badge> realmBadges = attendee.getBadges();
        // Any match between the attendee's badges and the received ids ends the handling with no
        // write.
        if (ListUtils.isNotEmpty(realmBadges)) {
            for (Badge badge : realmBadges) {
                if (carbonBadgeIds.contains(badge.getEventId()))
                    return Completable.f();
            }
        }

        // The flag is cleared on the received object before the deletion is scheduled.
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

                // Component types other than the two listed leave componentEntity null, so nothing
                // is deleted.
                if (componentEntity != null)
                    RealmInteractorImpl.deleteCascade(componentEntity);
            }
        });
    }

    private CompletableSource handleSessionRemindersForEvent(long eventId, Realm realm) throws Exception {

        return handleSessionReminders(realm, eventId);
    }

    private SingleSource checkJoinResponse(AttendeeResponse attendeeResponse) throws Exception {

        String returnCode = attendeeResponse.getRetCode();

        // return codes accepted as a successful join
        if ("2407".equals(returnCode) || "2408".equals(returnCode) || "2412".equals(returnCode)) {
            Attendee attendee = attendeeResponse.getAttendee();
            User user;

            // The attendee is stored only when it carries a user. Otherwise the session's current
            // user is returned and nothing is stored.
            if (attendee != null && (user = attendee.getUser()) != null) {
                RealmInteractorImpl.copyToRealmOrUpdateSync(attendee);

                return Single.just(user);
            }

            return Single.just(sessionManager.getUser());
        }

        // Any other code fails the join, carrying the server's code and message.
        return Single.error(new OnPurposeException(returnCode, attendeeResponse.getRetMessage()));
    }

    /**
     * addMyEvents runs as soon as this method is called, before anyone subscribes to the returned
     * Single.
     */
    private SingleSource addEventToMyEvents(final Event event, User user) throws Exception {

        addMyEvents(event);

        return Single.just(user);
    }

    /**
     * The Single emits the user that was passed in, not the user that setUserAsync produces.
     */
    private SingleSource setUserAndContinue(final User user) throws Exception {

        return sessionManager.setUserAsync(user)
                .o(updatedUser -> finishJoin(user, updatedUser))
                .e(Single.just(user));
    }

    private SingleSource loadEventCompletely(final OnAsyncSetter<EventProgress> statusSetter, final long eventId, final boolean attendeesAbsent, final List components) throws Exception {

        // An empty component list fails before any progress is reported or any request is made.
        if (ListUtils.isEmpty(components)) {
            return Single.error(new NullPointerException("Component list is empty"));
        }

        // The first progress value is total 100 with index 2, in the same (total, index) order
        // that reportRemoveProgress uses.
        if (statusSetter != null)
            statusSetter.onObjectResult(new EventProgress(100, 2));

        // The detail fetch, component loading, per-component loading and session loading run one
        // after another, each on the event from the step before.
        return getEventDetail(eventId)
                .n(event -> loadComponents(statusSetter, attendeesAbsent, components, event))
                .n(event -> loadComponentsFor(event))
                .n(event -> loadSessionsFor(event));
    }

    private SingleSource badgesCopyForRealm(final long eventId, final Realm realm) throws Exception {

        return getEventBadges(realm, eventId)
                .n(badges -> Single.just(RealmInteractorImpl.copyArrayListProperties(realm, badges)));
    }

    /**
     * Holder type 1 with the event id is the same holder that insertAttendees fills. The
     * components list is passed through unchanged in both cases.
     */
    private SingleSource removeAttendeesIfNeeded(boolean attendeesAbsent, long eventId, List components) throws Exception {

        if (attendeesAbsent)
            return attendeeHolderInteractor.removeHolderAttendeesAsync(1, eventId).e(Single.just(components));
        return Single.just(components);
    }

    private SingleSource insertAttendees(long eventId, List components) throws Exception {

        return attendeeHolderInteractor.insertHolderAttendeesAsync(1, eventId, components, false)
                .e(Single.just(components));
    }

    /**
     * Clears the event id for inputClass, then passes the original error on, so the failure still
     * reaches the caller.
     */
    private CompletableSource recoverAddSingleList(long eventId, Class inputClass, Throwable throwable) throws Exception {

        Logger.error(TAG, "addSingleList eventId: " + eventId + " inputClass: " + inputClass + "apply: ", throwable);

        removeEventId(eventId, inputClass);

        return Completable.error(throwable);
    }

    private CompletableSource recoverRemoveComponents(Throwable throwable) throws Exception {

        Logger.error(TAG, "removeEventCompletely removeComponentWithItsMembers apply: ", throwable);

        // A NoSuchElementException does not fail the removal. Every other error is passed on.
        if (throwable instanceof NoSuchElementException)
            return Completable.f();

        return Completable.error(throwable);
    }

    private void reportRemoveProgress(final int total, final OnAsyncSetter<EventProgress> statusSetter, Integer index) throws Exception {

        Logger.debug(TAG, "removeEventCompletely accept() called with: index = [" + index + "] total = [" + total + "]");

        if (statusSetter != null)
            statusSetter.onObjectResult(new EventProgress(total, index));
    }

    /**
     * The description is set on the event that was passed in, which is returned with true as the
     * pair's first value.
     */
    private SingleSource fetchOverviewAndSet(final Event event) throws Exception {

        return getEventOverview(event).n(description -> {

            event.setDescription(description);
            return Single.just(new Pair<>(true, event));
        });
    }

    /**
     * lastUpdatedAt is unboxed here, so it must not be null. The value passed is one above it as a
     * double, so 41 gives 42.0.
     */
    private void listenBadgeUpdate(final DatabaseReference reference, Long lastUpdatedAt, final SingleEmitter emitter) throws Exception {

        reference.q("set")
                .q("single_item")
                .g("last_updated_at")
                .k(lastUpdatedAt + 1.0).c(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Logger.debug(TAG, "doBadgeUpdate onDataChange() called with: dataSnapshot = [" + dataSnapshot + "]");

                // Checking for disposal first avoids emitting to a subscriber that has already
                // gone.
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
}
