package com.zalviren.carbon.provider.network.interactor.event;

import androidx.core.util.Pair;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventLocation;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.Version;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.VersionCheckResponse;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.manager.error.InternalServerErrorManager;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.network.service.EventService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.helper.AppInfoHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.StringJoinerFrame;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * Event data access built from the network service, the local Realm cache and Firebase realtime
 * database references. Most private methods here are single steps of longer reactive chains.
 */
public class EventInteractorImpl implements EventInteractor {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    private CompletableSource addEventDependentChangeListenersAsyncStep10(long eventId, boolean cancelLeftUnusedListeners, DatabaseReference ignore) throws Exception {
        return Single.d(initChangeListenerList(eventId, cancelLeftUnusedListeners)).u().r();
    }

    private CompletableSource addEventDependentChangeListenersAsyncStep11(Throwable e) throws Exception {
        Logger.error(TAG, "addEventDependentChangeListenersAsync apply: ", e);
        // A NoSuchElementException ends the chain as completed instead of failing it.
        if (e instanceof NoSuchElementException)
            return Completable.f();
        return Completable.error(e);
    }

    private void addEventDependentChangeListenersAsyncStep7(long eventId, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(getDatabaseReferenceEventDependent()
                .child(String.valueOf(eventId)));
    }

    // Without the check, the reference is passed on after a two second delay
    private SingleSource addEventDependentChangeListenersAsyncStep9(boolean checkReference, long eventId, DatabaseReference reference) throws Exception {
        return checkReference
                ? Single.create(emitter -> addEventDependentChangeListenersAsyncStep8(eventId, reference, emitter))
                : Completable.timer(2L, TimeUnit.SECONDS, Schedulers.a()).andThen(Single.just(reference));
    }

    private CompletableSource addGlobalChangeListenersStep0(Throwable e) throws Exception {
        Logger.error(TAG, "addGlobalChangeListeners apply: ", e);
        // A NoSuchElementException ends the chain as completed instead of failing it.
        if (e instanceof NoSuchElementException)
            return Completable.f();
        return Completable.error(e);
    }

    private Boolean addSingleListStep1(long eventId, Class inputClass) throws Exception {
        return willContinue(eventId, inputClass);
    }

    private SingleSource addSingleListStep3(Completable completable, long eventId, Class inputClass, Boolean willContinue) throws Exception {
        // The completable is subscribed only when willContinue is true. Errors go to the step2
        // handler before the TRUE default.
        if (willContinue)
            return completable
                    .onErrorResumeNext(e -> addEventDependentChangeListenersAsyncStep2(eventId, inputClass, e))
                    .toSingleDefault(Boolean.TRUE);

        // Nothing is subscribed on this path, yet it still reports TRUE.
        Logger.log(TAG, "addSingleList: change listener ALREADY ADDED to eventId: " + eventId + " inputClass: " + inputClass);
        return Single.just(Boolean.TRUE);
    }

    private SingleSource checkAppVersionStep219(VersionCheckResponse response) throws Exception {
        Version version = response.getVersion();
        if (version != null) {
            String serverVersion = version.getCurrentAndroidVersion();
            String appVersion = AppInfoHelper.getVersionName();

            Logger.log(TAG, "checkAppVersion: serverVersion: " + serverVersion + " appVersion: " + appVersion);

            // Skipped entirely in developing builds or when either version string is empty; the
            // result is then "".
            if (!ResourceHelper.getBoolean(R.bool.is_developing)
                    && (TextUtilsFrame.isNotEmpty(serverVersion) && TextUtilsFrame.isNotEmpty(appVersion))) {
                // The store URL is returned only when the server version compares strictly
                // greater; equal or older versions give "".
                return Single.just(TextUtilsFrame.compareVersions(serverVersion, appVersion) == 1
                        ? version.getPlayStoreUrl()
                        : "");
            }
        }

        return Single.just("");
    }

    private SingleSource checkAppVersionStep220(Throwable e) throws Exception {
        Logger.error(TAG, "checkAppVersion: apply: ", e);
        // Offline and server errors turn into "" so a failed check does not block the caller.
        // Other errors propagate.
        if (OfflineErrorManager.isOfflineError(e) || InternalServerErrorManager.checkIfServerError(e))
            return Single.just("");
        return Single.error(e);
    }

    private void checkBadgeUpdateStep228(boolean[] updatedArray, int[] i, Boolean eventUpdated) throws Exception {
        // Locked because completions can arrive from several threads and i[0] is a shared cursor.
        // Slots fill in completion order, not request order. The array must have room for every
        // call, or the write overflows its bounds.
        synchronized (this) {
            updatedArray[i[0]] = eventUpdated;
            i[0]++;
        }
    }

    private SingleSource checkBadgeUpdateStep231(boolean[] updatedArray, long eventId, Boolean ignore) throws Exception {
        // A single true entry is enough to reload the event detail. An empty or all-false array
        // yields (FALSE, null) without a request.
        boolean fetchNew = false;
        for (boolean eventUpdated : updatedArray)
            if (eventUpdated) {
                fetchNew = true;
                break;
            }

        Logger.log(TAG, "checkBadgeUpdate: fetchNew: " + fetchNew);
        if (fetchNew)
            return getEventDetail(eventId).flatMap(event -> checkBadgeUpdateStep230(event));
        else
            return Single.just(new Pair<>(Boolean.FALSE, null));
    }

    private SingleSource checkHardRefreshStep263(long eventId, OnAsyncSetter progressListener, Boolean hardRefresh) throws Exception {
        // A pending hard refresh short-circuits. Without a user, the FALSE flag passes through
        // unchanged.
        if (!hardRefresh) {
            User user = getUser();
            if (user != null)
                return checkHardRefresh(eventId, getDatabaseReferenceUserDependent()
                        .child(String.valueOf(user.getId())), progressListener);
        }
        return Single.just(hardRefresh);
    }

    private SingleSource checkHardRefreshStep265(DatabaseReference databaseReference, Long eventId) throws Exception {
        return Single.create(emitter -> checkHardRefreshStep264(databaseReference, eventId, emitter));
    }

    private SingleSource checkHardRefreshStep269(long userId, OnAsyncSetter progressListener, DatabaseReference deviceDatabaseReference, long eventId, DataSnapshot dataSnapshot) throws Exception {
        // Only the last child in iteration order is read; earlier children are skipped. With no
        // children nothing is read and the result is FALSE.
        if (dataSnapshot.getChildrenCount() > 0) {
            DataSnapshot lastDataSnapshot = null;
            for (DataSnapshot snap : dataSnapshot.getChildren()) {
                lastDataSnapshot = snap;
            }
            return RealTimeManager.getObject(lastDataSnapshot, RealTime.class).flatMap(realTime -> checkHardRefreshStep268(userId, progressListener, deviceDatabaseReference, eventId, realTime));
        } else return Single.just(Boolean.FALSE);
    }

    private void deleteDeprecatedEventsStep45(SingleEmitter emitter) throws Exception {
        // Local events missing from the last RealmMyEvents list are queued for removal. When that
        // list is absent or empty, every local event is treated as deprecated. With no local
        // events the emitted list is empty. The completables are only built here, not subscribed.
        List<Completable> requestList = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Event> domainResultList = realm.where(Event.class).findAll();
            if (ListUtils.isNotEmpty(domainResultList)) {
                RealmMyEvents myEvents = RealmInteractorImpl.getLastObject(realm, RealmMyEvents.class);
                if (myEvents != null) {
                    List<Event> eventList = myEvents.getEvents();
                    if (ListUtils.isNotEmpty(eventList)) {
                        for (Event eachEvent : domainResultList) {
                            // Membership relies on Event equality between cached rows and list
                            // entries.
                            if (!eventList.contains(eachEvent))
                                requestList.add(removeEventCompletely(eachEvent.getId()));
                        }
                        emitter.onSuccess(requestList);
                        // Returning here keeps the remove-all loop below from also running.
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

    private SingleSource doBadgeUpdateStep233(DatabaseReference database, Long eventId) throws Exception {
        return Single.create(emitter -> checkBadgeUpdateStep232(database, eventId, emitter));
    }

    private SingleSource doBadgeUpdateStep238(Class inputClass, OnAsyncGetter badgeKeyGetter, DatabaseReference databaseReference, String eventIdString, User user, DataSnapshot keySet) throws Exception {
        // With no children, no per-key requests are made and the result is FALSE.
        if (keySet.getChildrenCount() > 0) {
            List<Single<Boolean>> requestList = new ArrayList<>();
            for (DataSnapshot eachKey : keySet.getChildren()) {
                Single<RealTime> request = RealTimeManager.getObject(eachKey, inputClass);
                requestList.add(request.flatMap(realTime -> doBadgeUpdateStep236(badgeKeyGetter, databaseReference, eventIdString, user, realTime)));
            }
            return Single.d(requestList).u().t(ignore -> Boolean.TRUE);
        } else return Single.just(Boolean.FALSE);
    }

    private SingleSource doHardRefreshStep271(Throwable e) throws Exception {
        Logger.log(TAG, "doHardRefresh apply() called with: throwable = [" + e + "]");
        // Acceptable realtime errors count as refreshed (TRUE). IllegalArgumentException and
        // OnPurposeException give FALSE. Anything else fails the chain.
        if (RealTimeManager.isAcceptableError(e)) {
            return Single.just(Boolean.TRUE);
        } else if (e instanceof IllegalArgumentException || e instanceof OnPurposeException) {
            return Single.just(Boolean.FALSE);
        } else {
            return Single.error(e);
        }
    }

    private SingleSource fetchAndPrepareItemsStep173(long eventId, List itemList) throws Exception {
        return handleItemListResponse(itemList, eventId);
    }

    private SingleSource fetchAndPrepareSessionsStep118(long newEpoch, long sortByLabel, List sessionList) throws Exception {
        // Any positive sortByLabel enables label sorting; zero or negative disables it.
        return handleSessionListResponse(sessionList, newEpoch, sortByLabel > 0L);
    }

    private SingleSource getAnnouncementListGraphQlStep133(List nodeList) throws Exception {
        Logger.log(TAG, "getAnnouncementListGraphQl: nodeList: " + nodeList);
        return Single.just(nodeList);
    }

    private SingleSource getAttendeeListJsonApiStep138(long eventId, String keyword, String badgeIds, boolean showAll, List badgeList, int sortBy, EventService service) throws Exception {
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm -> getAttendeeListJsonApiStep135(eventId, realm))
                .flatMap(updatedBadgeList -> {
                    // The keyword is appended straight onto the path. For eventId 42 and an empty
                    // keyword this gives "v4/events/42/attendees".
                    String url = String.format("v4/events/%1$s/attendees", eventId) + (TextUtilsFrame.isNotEmpty(keyword) ? keyword : "");
                    String sort = null;
                    String modifiedKeyword = null;
                    String companyFilter = null;
                    Boolean deprecated = null;

                    // Badge, company and sort parameters are only built when there is no keyword.
                    // With a keyword they all stay null.
                    if (!TextUtilsFrame.isNotEmpty(keyword)) {
                        modifiedKeyword = TextUtilsFrame.isNotEmpty(badgeIds)
                                ? badgeIds
                                : null;

                        // showAll sends deprecated=TRUE and skips the company filter.
                        if (showAll) {
                            deprecated = Boolean.TRUE;
                        } else {
                            // hasChange is set once any known badge is not among the selected
                            // ones. If everything is selected, no company filter is sent.
                            boolean hasChange = false;

                            // The emptiness check is on the selected list, while the loop walks
                            // the freshly loaded badge list.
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
                                    // This sorts the caller's list in place. For selected ids 7, 3
                                    // and a no-track badge with id 5, the ids become 3, 5, 7 and
                                    // the filter is "3,-1,7".
                                    Collections.sort((List<Badge>) badgeList, (o1, o2) -> Long.compare(o1.getId(), o2.getId()));

                                    for (Badge badge : (List<Badge>) badgeList) {
                                        // No-track badges are always written as -1, so several of
                                        // them repeat -1.
                                        sj.add(String.valueOf(badge.isNoTrack() ? -1L : badge.getId()));
                                    }

                                    String extract = sj.toString();
                                    if (TextUtilsFrame.isNotEmpty(extract))
                                        companyFilter = extract;
                                }
                            }

                        }

                        // 1 maps to first_name, 3 to title and 4 to company. Any other value
                        // leaves sort null.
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

                    return service.getAttendeeListJsonApi(url, modifiedKeyword, companyFilter, sort, deprecated).I();
                });
    }

    private SingleSource getAttendeeListPageStep143(boolean jsonApi, long eventId, CarbonArrayDocument response) throws Exception {
        return Single.just(Attendee.fromJsonApi(response))
                .flatMap(attendeeList -> Single.just(AttendeeHelper.updateAttendeeListFromRealm(attendeeList)))
                .flatMap(attendeeList -> getAttendeeListPageStep140(jsonApi, eventId, (List) attendeeList))
                .flatMap(persisted -> getAttendeeListPageStep141(eventId, (List) persisted))
                .flatMap(attendeeList -> Single.just(new PaginationHolder<>((List) attendeeList, response.getMetaJsonApi(), response.getLinkJsonApi())));
    }

    private void getComponentAnnouncementsStep161(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Announcement> query = getComponentItemsQuery(Announcement.class, realm, componentId)
                .sort("postTime", Sort.DESCENDING);

        // Announcement hides all its posts,
        // which has postTime after local time of event location
        try (Realm threadsafeRealm = Realm.getDefaultInstance()) {
            // Lookups go through a separate default instance that is closed at the end of the
            // block. The query itself stays on the passed realm.
            Component component = RealmInteractorImpl.getAndCopyFromRealmById(threadsafeRealm, Component.class, componentId);
            if (component != null) {
                Event event = component.getEvent(threadsafeRealm);
                if (event != null) {
                    EventLocation eventLocation = event.getEventLocation();
                    if (eventLocation != null) {
                        String timezone = eventLocation.getTimezone();
                        // If the component, event, location or timezone is missing, no time cutoff
                        // is applied and every announcement is returned.
                        if (TextUtilsFrame.isNotEmpty(timezone))
                            query = query.lessThan("postTime", DateHelper.getCurrentTimeInTimezone(timezone));
                    }
                }
            }
        }

        emitter.onSuccess(query.findAll());
    }

    private void getComponentAttendeesStep152(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        // Banned attendees are never returned.
        RealmQuery<Attendee> query = getComponentItemsQuery(Attendee.class, realm, componentId)
                .equalTo("isBanned", Boolean.FALSE);
        emitter.onSuccess(query.findAll());
    }

    private void getComponentItemsStep183(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Item> query = getComponentItemsQuery(Item.class, realm, componentId)
                .sort("orderValue", Sort.ASCENDING);
        emitter.onSuccess(query.findAll());
    }

    private void getComponentLiveStreamListStep215(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<LiveStream> query = getComponentItemsQuery(LiveStream.class, realm, componentId);
        emitter.onSuccess(query.findAll());
    }

    private void getComponentMapsStep202(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Map> query = getComponentItemsQuery(Map.class, realm, componentId)
                .sort("orderValue", Sort.ASCENDING);
        emitter.onSuccess(query.findAll());
    }

    private void getComponentPostsStep197(Realm realm, long componentId, int limit, long postBeforeTime, SingleEmitter emitter) throws Exception {
        RealmQuery<Post> query = getComponentItemsQuery(Post.class, realm, componentId)
                .equalTo("isReporting", Boolean.FALSE) // excluding reported posts
                .sort("createdAt", Sort.DESCENDING);
        // A limit of zero or less means no limit.
        if (limit > 0)
            query = query.limit(limit);

        // Only posts created strictly before postBeforeTime are kept; zero disables this cutoff.
        if (postBeforeTime > 0L)
            query = query.lessThan("createdAt", postBeforeTime);

        emitter.onSuccess(query.findAll());
    }

    private void getComponentRegionsStep207(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Region> query = getComponentItemsQuery(Region.class, realm, componentId);
        emitter.onSuccess(query.findAll());
    }

    private void getComponentSessionsStep129(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        // Sessions are matched on componentId directly rather than through getComponentItemsQuery.
        RealmQuery query = getSessionsQuery(realm)
                .equalTo("componentId", Long.valueOf(componentId));
        emitter.onSuccess(query.findAll());
    }

    private void getComponentSocialAccountListStep168(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<SocialAccount> query = getComponentItemsQuery(SocialAccount.class, realm, componentId)
                .sort("id", Sort.ASCENDING);
        emitter.onSuccess(query.findAll());
    }

    private void getComponentTracksStep186(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<Track> query = getComponentItemsQuery(Track.class, realm, componentId);
        emitter.onSuccess(query.findAll());
    }

    private void getComponentWebItemsStep210(Realm realm, long componentId, SingleEmitter emitter) throws Exception {
        RealmQuery<WebItem> query = getComponentItemsQuery(WebItem.class, realm, componentId);
        emitter.onSuccess(query.findAll());
    }

    private void getComponentsStep100(Realm realm, long eventId, SingleEmitter emitter) throws Exception {
        RealmQuery<Component> query = getComponentsQuery(realm, eventId);
        emitter.onSuccess(query.findAll());
    }

    private void getEventAnnouncementsStep162(Realm realm, long eventId, boolean sessionOnly, SingleEmitter emitter) throws Exception {
        RealmQuery<Component> componentQuery = getComponentsQuery(realm, eventId, sessionOnly)
                .equalTo("typeId", Integer.valueOf(4));
        emitter.onSuccess(componentQuery.findAll());
    }

    private SingleSource getEventAnnouncementsStep163(Realm realm, long eventId, RealmResults componentResults) throws Exception {
        RealmQuery<Announcement> query = realm.where(Announcement.class)
                .sort("postTime", Sort.DESCENDING);

        // Announcement hides all its posts,
        // which has postTime after local time of event location
        try (Realm threadsafeRealm = Realm.getDefaultInstance()) {
            // The event is read through a separate default instance that is closed at the end of
            // the block. The query stays on the passed realm.
            Event event = RealmInteractorImpl.getAndCopyFromRealmById(threadsafeRealm, Event.class, eventId);
            if (event != null) {
                EventLocation eventLocation = event.getEventLocation();
                if (eventLocation != null) {
                    String timezone = eventLocation.getTimezone();
                    // If the event, location or timezone is missing, every announcement is kept.
                    if (TextUtilsFrame.isNotEmpty(timezone))
                        query = query.lessThan("postTime", DateHelper.getCurrentTimeInTimezone(timezone));
                }
            }
        }

        return Single.just(filterByComponentId(componentResults, query).findAll());
    }

    private RealmResults getEventAttendeesQueryStep154(Realm realm, long eventId, boolean sessionOnly) throws Exception {
        RealmQuery<Component> componentQuery = getComponentsQuery(realm, eventId, sessionOnly)
                .equalTo("typeId", Integer.valueOf(3));
        return componentQuery.findAll();
    }

    private SingleSource getEventAttendeesQueryStep155(Realm realm, RealmResults componentResults) throws Exception {
        RealmQuery<Attendee> query = filterByComponentId(componentResults, realm.where(Attendee.class))
                .equalTo("isBanned", Boolean.FALSE);
        return Single.just(query);
    }

    private SingleSource getEventDetailStep105(Event eventDetail) throws Exception {
        return checkHasCommunity().andThen(Single.just(eventDetail));
    }

    private SingleSource getEventDetailOldStep109(Event eventDetail) throws Exception {
        return checkHasCommunity().andThen(Single.just(eventDetail));
    }

    private void getEventItemsStep184(Realm realm, long eventId, boolean sessionOnly, int typeId, SingleEmitter emitter) throws Exception {
        RealmQuery<Component> componentQuery = getComponentsQuery(realm, eventId, sessionOnly)
                .equalTo("typeId", Integer.valueOf(typeId));
        emitter.onSuccess(componentQuery.findAll());
    }

    private SingleSource getEventItemsStep185(Realm realm, RealmResults componentResults) throws Exception {
        RealmQuery<Item> query = filterByComponentId(componentResults, realm.where(Item.class)
                .sort("orderValue", Sort.ASCENDING));
        return Single.just(query.findAll());
    }

    private void getEventSessionsStep130(Realm realm, long eventId, boolean sessionOnly, SingleEmitter emitter) throws Exception {
        RealmQuery<Component> componentQuery = getComponentsQuery(realm, eventId, sessionOnly)
                .equalTo("typeId", Integer.valueOf(2));
        emitter.onSuccess(componentQuery.findAll());
    }

    private SingleSource getEventSessionsStep131(Realm realm, RealmResults componentResults) throws Exception {
        RealmQuery query = filterByComponentId(componentResults, getSessionsQuery(realm));
        return Single.just(query.findAll());
    }
}
