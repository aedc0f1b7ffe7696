package com.zalviren.carbon.provider.network.interactor.event;
import androidx.annotation.Nullable;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.CommentedPostIds;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.LikedPostIds;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.QrItem;
import com.zalviren.carbon.model.entity.Question;
import com.zalviren.carbon.model.entity.ReportedPostIds;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SessionExchange;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.realtime.BadgeIdsRealtime;
import com.zalviren.carbon.model.realm.RealmFeaturedEvents;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.helper.WallHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.service.remote.fcm.FMS;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class EventInteractorImpl implements EventInteractor {
    /**
     * getClass() makes log tags carry the runtime subclass name, not this class's name.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    public Single<List<Event>> getEvents(boolean fetchIfCacheIsEmpty) {
        // Fetched events are parsed, merged with the state already in Realm, then cached; nothing
        // is cached when the fetch fails.
        return getWholeEventListJsonApi()
                .flatMap(jsonApis -> Single.just(Event.fromJsonApi(jsonApis)))
                .flatMap(events -> Single.just(EventHelper.updateMidiEventListFromRealm(events)))
                .<List<Event>>flatMap(calledEvents -> cacheFetchedEvents(calledEvents))
                .onErrorResumeNext(throwable -> {
                    // offline: fall back to the events cached in Realm
                    if (fetchIfCacheIsEmpty && OfflineErrorManager.isOfflineError(throwable)) {
                        // The Realm closes when this block ends and managed results cannot be read
                        // after that, so only the copied list is emitted.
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
                    // Reached for non-offline errors, when fetchIfCacheIsEmpty is false, or when
                    // the cache is empty; the original error is passed on unchanged.
                    return Single.error(throwable);
                });
    }

    @Override
    public Single<ArrayList<Attendee>> getHolderAttendeesCopy(Realm realm, int sponsorType, long eventId, long sessionId) {
        // Single.create calls the helper again on every subscription, on the subscribing thread;
        // Realm instances are thread-confined, so subscribe on the thread that opened this realm.
        return Single.create(emitter -> emitHolderAttendeesCopy(realm, sponsorType, eventId, sessionId, emitter));
    }

    @Override
    public Single<PaginationHolder<List<Question>>> getQaList(long eventId, long componentId, @Nullable Long fromTime, @Nullable Long toTime, String search) {
        return getQuestionListPage(search, eventId, componentId, fromTime, toTime);
    }

    @Override
    public Single<Event> loadEventCompletely(long eventId, boolean isVisible) {
        return loadEventCompletely(eventId, false, null);
    }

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
                        // Having no components is not an error: an empty list lets the chain go on
                        // to the Realm deletions.
                        if (!ListUtils.isNotEmpty(components)) {
                            emitter.onSuccess(new ArrayList<>());
                            return;
                        }

                        // An empty copy is handled the same way as having no stored components.
                        ArrayList<Component> currentComponents = RealmInteractorImpl.copyArrayListProperties(realm, components);
                        if (!ListUtils.isNotEmpty(currentComponents)) {
                            emitter.onSuccess(new ArrayList<>());
                            return;
                        }
                        emitter.onSuccess(currentComponents);
                    }
                })
                .flatMapCompletable(components -> notifyComponentsRemoved(eventProgressOnAsyncSetter, components))
                .onErrorResumeNext(error -> onRemoveComponentsError(error))
                .andThen(RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    // Each andThen step runs in its own transaction only after the previous one
                    // completes; post interactions go first, then attendees, and the Event row
                    // goes last.
                    @Override
                    public void onObjectResult(Realm realm) {
                        // delete the post interactions kept for this event
                        String interactedPostHolderId = WallHelper.getInteractedPostHolderId(eventId);

                        // The reported, liked and commented holders share one id derived from the
                        // event id, and each of them may be absent.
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
                        // Only mini attendees stored under the "event" scope for this event id are
                        // selected.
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
     * Emits false and reads nothing from the realtime database when no user is signed in.
     */
    private Single<Boolean> checkHardRefresh(long eventId, DatabaseReference eventsReference, OnAsyncSetter<EventProgress> eventProgressOnAsyncSetter) {
        //check refresh
        DatabaseReference eventDependentHardRefresh = getEventDependentHardRefreshReference(eventsReference, eventId);

        User user = getUser();
        if (user != null) {

            long userId = user.getId();

            // The user's board reference id is read locally first, then that board is fetched,
            // then its snapshot decides the result.
            return RealTimeManager.getUserBoardFromLocal(eventDependentHardRefresh, userId)
                    .<DataSnapshot>flatMap(userBoardSyncReferenceId -> fetchHardRefreshBoard(eventDependentHardRefresh, userBoardSyncReferenceId))
                    .flatMap(userBoardSnapshot -> handleHardRefreshSnapshot(eventId, eventProgressOnAsyncSetter, eventDependentHardRefresh, userId, userBoardSnapshot));

        } else {
            return Single.just(Boolean.FALSE);
        }
    }

    @Override
    public Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean isOnline, long componentId, long sponsorType, String query, boolean checkCheckedIn, @Nullable List<Badge> filterBadges, int page) {
        // The public overload always sends an empty event token.
        return getAttendeeListPage(isOnline, "", componentId, sponsorType, query, checkCheckedIn, filterBadges, page);
    }

    @Override
    public Single<RealmResults<Post>> getComponentPosts(Realm realm, long componentId, int offset, long time) {
        // The same per-subscription and thread rules apply to the caller's Realm here.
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

    @Override
    public Single<Event> loadEventCompletely(long eventId, boolean willBeAddedMyEvents, OnAsyncSetter<EventProgress> eventProgressOnAsyncSetter) {
        Logger.debug(TAG, "loadEventCompletely() called with: id = [" + eventId + "], willBeAddedMyEvents = [" + willBeAddedMyEvents + "], eventProgressOnAsyncSetter = [" + eventProgressOnAsyncSetter + "]");
        // The Firebase token must resolve before components are requested; its value is ignored,
        // and a failure stops the chain before any component loads.
        return FMS.getFirebaseToken().ignoreElement()
                .andThen(getComponents(eventId))
                .flatMap(components -> loadComponentsOfEvent(eventProgressOnAsyncSetter, eventId, willBeAddedMyEvents, components));
    }

    @Override
    public Single<RealmResults<Component>> getComponents(Realm realm, long eventId) {
        // The same per-subscription and thread rules apply to the caller's Realm here.
        return Single.create(emitter -> emitComponents(realm, eventId, emitter));
    }

    @Override
    public synchronized Completable handleSessionReminders(long componentId) {
        // Obtains a Realm first, then reschedules the reminders of this component's sessions only.
        return RealmInteractorImpl.getRealmInstance()
                .flatMapCompletable(realm -> handleComponentSessionReminders(componentId, realm));
    }

    @Override
    public Completable sendAppReview(boolean positive, String comment, String contact, long time) {
        return sendAppReview(positive, -1L, comment, contact, DateHelper.getCurrentTime());
    }

    @Override
    public Single<RealmResults<RealmMyEvents>> getMyEvents(Realm realm) {
        return RealmInteractorImpl.fetchRealmResults(realm, RealmMyEvents.class);
    }

    @Override
    public Completable sendAppReview(boolean positive, long eventId, String comment, String contact, long timestamp) {
        // The review is built, posted, then handled; a failure at any step skips the steps after
        // it.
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
        List<Single<Boolean>> reminders = new ArrayList<>();
        // Only exchanges the user attends with a positive reminderTime count; they are copied out
        // of Realm before the loop reads them.
        for (SessionExchange exchange : RealmInteractorImpl.copyArrayListProperties(realm,
                realm.where(SessionExchange.class).equalTo("isAttending", Boolean.TRUE).greaterThan("reminderTime", 0)
                        .findAll())) {
            Session session = SessionHelper.getSession(realm, exchange.getSessionId());
            // A null componentId selects every component; exchanges whose session is not in Realm
            // are skipped.
            if (session != null && (componentId == null || componentId.longValue() == session.getComponentId())) {
                // Each reminder Completable becomes a Single so that it can take part in the zip.
                reminders.add(SessionHelper.handleSessionReminder(session, exchange).toSingleDefault(Boolean.TRUE));
            }
        }
        // RxJava's Single.zip over an empty list signals an error instead of succeeding, so an
        // empty list completes directly here.
        if (ListUtils.isNotEmpty(reminders)) {
            // Waits for every reminder, and the first failing reminder fails the whole
            // Completable; the zipped values are discarded.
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

    /**
     * The Boolean is ignored, so false and true alike pass the event on.
     */
    static Event keepEventAfterResult(Event event, Boolean result) throws Exception {
        return event;
    }
}
