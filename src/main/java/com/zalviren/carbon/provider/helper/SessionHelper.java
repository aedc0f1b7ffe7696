/*
 * Static helpers for Session objects: Realm lookups, list ordering and grouping, reminder upkeep,
 * stream opening and stream button visibility. Realm reads go through getSessionFromRealm and then
 * RealmInteractorImpl.copyObjectProperties. Overloads taking no Realm open the default instance
 * and close it before returning. The ordering methods feed getSessionListAsStarterHeader, which
 * builds a header-plus-item list for display. openLiveData and openReplayData narrow a Session or
 * StreamData down to one StreamItem, and openStreamItem picks how to open it. The only shared
 * state is the class lock held by the synchronized methods; the Single and Completable results do
 * their work only when subscribed.
 */
package com.zalviren.carbon.provider.helper;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.base.StreamItem;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.MapRegion;
import com.zalviren.carbon.model.entity.Property;
import com.zalviren.carbon.model.entity.PropertyGroup;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SessionExchange;
import com.zalviren.carbon.model.entity.StreamData;
import com.zalviren.carbon.model.entity.StreamLiveData;
import com.zalviren.carbon.model.entity.StreamReplayData;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.provider.enums.ReminderOption;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.amazon.AmazonPlayerActivity;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.OnAsyncGetter;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SessionHelper {

    private static final String TAG = "SessionHelper";

    public static final int TYPE_MEETING = 3;

    /**
     * 60 * 15 = 900, compared in handleStreamButtons against times in the same unit as
     * DateHelper.currentTimeSeconds().
     */
    private static final long FIFTEEN_MINUTES = 60L * 15L;

    /**
     * Ids with no stored session are skipped. Each found session is handed to
     * RealmInteractorImpl.deleteCascade with the caller's Realm, so the caller controls that Realm
     * and its transaction.
     */
    public static synchronized void deleteSessionsBySessionIds(Realm realm, List<Long> ids) {
        for (Long id : ids) {
            Session session = getSession(realm, id);
            if (session != null) {
                RealmInteractorImpl.deleteCascade(realm, session);
            }
        }
    }

    /**
     * Wraps the list lookup for one id. Because getLinkedSessionList turns any failure into an
     * empty list, every failure reaches the subscriber here as this NullPointerException instead
     * of the original error.
     */
    public static Single<Session> getLinkedSession(EventInteractor eventInteractor, long eventId, long sessionId) {
        return getLinkedSessionList(eventInteractor, eventId, Collections.singletonList(sessionId))
                .flatMap(linkedSessions -> ListUtils.isNotEmpty(linkedSessions)
                        ? Single.just(linkedSessions.get(0))
                        : Single.error(new NullPointerException("Couldn't fetch session with eventId: " + eventId + " id: " + sessionId)));
    }

    /**
     * Opens a Realm and passes two getters to EventHelper.prepareItemList: one reads a single id
     * from that Realm, and the other asks eventInteractor for a set of ids of this event. Any
     * error in the chain is logged and replaced by an empty list, so subscribers never see
     * onError.
     */
    public static Single<ArrayList<Session>> getLinkedSessionList(EventInteractor eventInteractor, long eventId, List<Long> sessionIds) {
        return RealmInteractorImpl.getRealmInstance().flatMap(realm -> EventHelper.prepareItemList(sessionIds,
                new OnAsyncGetter<Session, Long>() {
                    @Override
                    public Session onGet(Long id) {
                        Session value = getSession(realm, id.longValue());
                        //excludes the session if it hasn't been populated with its own component yet or is missing in Realm
                        return value == null || value.getComponent(realm) == null ? null : value;
                    }
                },
                new OnAsyncGetter<Single<List<Session>>, Set<Long>>() {
                    @Override
                    public Single<List<Session>> onGet(Set<Long> sourceIds) {
                        return eventInteractor.fetchSessionList(eventId, sourceIds);
                    }
                }
        )).onErrorResumeNext(throwable -> {
            Logger.error(TAG, "getItemList: ", throwable);
            return Single.just(new ArrayList<>());
        });
    }

    @Nullable
    public static Session getSessionFromRealm(Realm realm, long sessionId) {
        return RealmInteractorImpl.getRealmObjectById(realm, Session.class, sessionId);
    }

    /**
     * Returns null in three cases: the session is not stored, it has no component in Realm, or the
     * component's event has an empty timezone. The fragment is built while the Realm is still
     * open; try-with-resources closes it on every return path.
     */
    @Nullable
    public static AgendaDetailToolbarFragment prepareAgendaDetailFragment(long sessionId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Session session = getSession(realm, sessionId);
            if (session == null) {
                return null;
            }
            Component component = session.getComponent(realm);
            if (component == null) {
                return null;
            }
            long eventId = component.getEventId();
            String timezone = EventHelper.getEventTimezone(eventId);
            if (!TextUtilsFrame.isNotEmpty(timezone)) {
                return null;
            }
            return new AgendaDetailToolbarFragment.Builder()
                    .session(session)
                    .timezone(timezone)
                    .eventId(eventId)
                    .build();
        }
    }

    @Nullable
    public static Session getSession(long id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return getSession(realm, id);
        }
    }

    @Nullable
    public static Session getSession(Realm realm, long id) {
        return RealmInteractorImpl.copyObjectProperties(realm, getSessionFromRealm(realm, id));
    }

    /**
     * A null or empty id list returns a new empty list without opening a Realm.
     */
    public static synchronized List<Session> getSessions(List<Long> ids) {
        if (ListUtils.isNotEmpty(ids)) {
            try (Realm realm = Realm.getDefaultInstance()) {
                return RealmInteractorImpl.getAndCopyListFromRealmByIds(realm, Session.class, ids);
            }
        }
        return new ArrayList<>();
    }

    public static synchronized void orderSessionList(List<Session> sessionList) {
        orderSessionList(sessionList, false);
    }

    /**
     * Sorts in place by start time, ascending or descending. Equal start times fall back to
     * orderValue, which stays ascending either way because only the start times are swapped. For
     * example, (start, order) pairs (100,2), (100,1), (200,0) sort to (100,1), (100,2), (200,0);
     * reversed, they sort to (200,0), (100,1), (100,2).
     */
    public static synchronized void orderSessionList(List<Session> sessionList, boolean reversedOrder) {
        Collections.sort(sessionList, (s1, s2) -> {
            final int c = Integer.compare(reversedOrder ? s2.getStartTime() : s1.getStartTime(), reversedOrder ? s1.getStartTime() : s2.getStartTime());
            return c == 0 ? Integer.compare(s1.getOrderValue(), s2.getOrderValue()) : c;
        });
    }

    public static synchronized Single<ArrayList<Session>> orderSessionListAsync(List<Session> sessionList) {
        return orderSessionListAsync(sessionList, false);
    }

    /**
     * Copies the list into a new ArrayList, so the caller's list keeps its order, but the Session
     * objects inside are shared. The method's own lock covers only building the Single. The sort
     * runs at subscription and takes the class lock again through orderSessionList.
     */
    public static synchronized Single<ArrayList<Session>> orderSessionListAsync(List<Session> sessionList, boolean reversedOrder) {
        return Single.just(new ArrayList<>(sessionList))
                .map(item -> {
                    orderSessionList(item, reversedOrder);
                    return item;
                });
    }

    public static synchronized Single<ArrayList<Session>> getSessionListAsStarterHeader(ArrayList<Session> sessionList) {
        return getSessionListAsStarterHeader(sessionList, false);
    }

    /**
     * Emits a new list in which each run of equal start times is preceded by a header: a copy of
     * the run's first session with id -1 and item type 1. For start times 100, 100, 200, the
     * output is header(100), s1, s2, header(200), s3.
     */
    public static synchronized Single<ArrayList<Session>> getSessionListAsStarterHeader(ArrayList<Session> sessionList, boolean reversedOrder) {
        return orderSessionListAsync(sessionList, reversedOrder)
                .flatMap(orderedSessionList -> {
                    ArrayList<Session> itemList = new ArrayList<>();
                    if (ListUtils.isNotEmpty(orderedSessionList)) {
                        // Starting at 0 means a leading session whose start time is 0 gets no
                        // header.
                        int lastStartTime = 0;
                        for (int i = 0, c = orderedSessionList.size(); i < c; i++) {
                            Session session = orderedSessionList.get(i);
                            // 2: regular session item
                            session.setListItemType(2);
                            int currentStartTime = session.getStartTime();
                            if (currentStartTime != lastStartTime) {
                                // a copy of the session without id is inserted as the time header (item type 1)
                                Session header = ListUtils.copyObject(session, Session.class);
                                // If copying fails, the header is skipped but lastStartTime still
                                // advances, so that run gets no header at all.
                                if (header != null) {
                                    header.setId(-1L);
                                    header.setListItemType(1);
                                    itemList.add(header);
                                }
                                lastStartTime = currentStartTime;
                            }
                            itemList.add(session);
                        }
                    }
                    return Single.just(itemList);
                });
    }

    /**
     * Sorts groups by id and each group's properties by orderValue, in place. Any exception, for
     * example from a list that cannot be modified, is logged and swallowed, leaving the list
     * partly sorted or unsorted.
     */
    public static synchronized void preparePropertyGroupsWithInternalSort(List<PropertyGroup> propertyGroupList) {
        try {
            if (ListUtils.isNotEmpty(propertyGroupList)) {
                Collections.sort(propertyGroupList, (pg1, pg2) -> Long.compare(pg1.getId(), pg2.getId()));
                for (PropertyGroup propertyGroup : propertyGroupList) {
                    List<Property> propertyList = propertyGroup.getProperties();
                    if (ListUtils.isNotEmpty(propertyList)) {
                        Collections.sort(propertyList, (p1, p2) -> Integer.compare(p1.getOrderValue(), p2.getOrderValue()));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "preparePropertyGroupsWithInternalSort: ", e);
        }
    }

    /**
     * Regions and each region's map regions are sorted by id, in place. Failures are only logged.
     */
    public static synchronized void prepareRegionsWithInternalSort(List<Region> regionList) {
        try {
            if (ListUtils.isNotEmpty(regionList)) {
                Collections.sort(regionList, (r1, r2) -> Long.compare(r1.getId(), r2.getId()));
                for (Region region : regionList) {
                    List<MapRegion> mapRegionList = region.getMapRegions();
                    if (ListUtils.isNotEmpty(mapRegionList)) {
                        Collections.sort(mapRegionList, (mr1, mr2) -> Long.compare(mr1.getId(), mr2.getId()));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "prepareRegionsWithInternalSort: ", e);
        }
    }

    public static synchronized void prepareTracksWithInternalSort(List<Track> trackList) {
        try {
            if (ListUtils.isNotEmpty(trackList)) {
                Collections.sort(trackList, (t1, t2) -> Long.compare(t1.getId(), t2.getId()));
            }
        } catch (Exception e) {
            Logger.error(TAG, "prepareTracksWithInternalSort: ", e);
        }
    }

    public static synchronized void prepareIdsWithInternalSort(List<Long> idList) {
        try {
            if (ListUtils.isNotEmpty(idList)) {
                Collections.sort(idList, Long::compare);
            }
        } catch (Exception e) {
            Logger.error(TAG, "prepareIdsWithInternalSort: ", e);
        }
    }

    /**
     * Applies the in-place sorts to a session's property groups, region, tracks and item ids. A
     * region is wrapped in a one-element list so the list-based sorter can reach its map regions.
     */
    public static synchronized void prepareSessionWithInternalSort(Session session) {
        try {
            SessionHelper.preparePropertyGroupsWithInternalSort(session.getPropertyGroups());
            Region region = session.getRegion();
            if (region != null) {
                SessionHelper.prepareRegionsWithInternalSort(Collections.singletonList(region));
            }
            SessionHelper.prepareTracksWithInternalSort(session.getTracks());
            SessionHelper.prepareIdsWithInternalSort(session.getItemIds());
        } catch (Exception e) {
            Logger.error(TAG, "prepareSessionWithInternalSort: ", e);
        }
    }

    public static Session updateSessionFromRealm(@Nullable Session session) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return updateSessionFromRealm(realm, session);
        }
    }

    /**
     * Looks up the first SessionExchange whose sessionId matches. It replaces the session's
     * exchange only when one is found, so an existing exchange is kept when Realm has none. The
     * same object is returned, and a null session passes through.
     */
    public static Session updateSessionFromRealm(Realm realm, @Nullable Session session) {
        if (session != null) {
            SessionExchange sessionExchangeFromRealm = realm.where(SessionExchange.class)
                    .equalTo("sessionId", session.getId())
                    .findFirst();
            SessionExchange sessionExchange = (SessionExchange) RealmInteractorImpl.copyObjectProperties(realm, sessionExchangeFromRealm);
            if (sessionExchange != null) {
                session.setSessionExchange(sessionExchange);
            }
        }
        return session;
    }

    public static List<Session> updateSessionListFromRealm(List<Session> sessionList) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return updateSessionListFromRealm(realm, sessionList);
        }
    }

    /**
     * Updates each session in place within one Realm. A null or empty list is returned unchanged.
     */
    public static List<Session> updateSessionListFromRealm(Realm realm, List<Session> sessionList) {
        if (ListUtils.isNotEmpty(sessionList)) {
            for (Session session : sessionList) {
                updateSessionFromRealm(realm, session);
            }
        }
        return sessionList;
    }

    /**
     * All three must hold: reminders are enabled for the session's component, the user has not
     * joined, and more than one reminder option exists for the start time.
     */
    public static synchronized boolean shouldShowReminderDialog(Session session) {
        boolean reminderEnabled = ComponentHelper.isSessionReminderEnabled(session.getComponent());
        boolean notJoined = !isJoined(session);
        boolean hasReminderOptions = ReminderHelper.getReminderOptions(session.getStartTime()).size() > 1;
        return reminderEnabled && notJoined && hasReminderOptions;
    }

    /**
     * Runs on subscription. A null exchange completes with no change. Otherwise a reminder is set
     * only if the user is attending, the stored option is not NO_REMINDER, and it is still offered
     * for the start time; in every other case the reminder is deleted. Any exception becomes an
     * OnPurposeException carrying the generic error string, and the original cause is dropped.
     */
    public static synchronized Completable handleSessionReminder(Session session, SessionExchange sessionExchange) {
        return Completable.create(emitter -> {
            try {
                if (sessionExchange != null) {
                    final boolean isAttending = sessionExchange.isAttending();
                    final List<ReminderOption> reminderOptionList = ReminderHelper.getReminderOptions(session.getStartTime());
                    // The stored reminder time is divided by 60 with integer division before
                    // matching an option, so 900 gives 15 and 90 gives 1.
                    final ReminderOption reminderOption = ReminderOption.fromInt(sessionExchange.getReminderTime() / 60);
                    if (isAttending && reminderOption != ReminderOption.NO_REMINDER && reminderOptionList.contains(reminderOption)) {
                        prepareReminder(session, sessionExchange.getReminderTime() / 60);
                    } else {
                        deleteReminder(session);
                    }
                }
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(new OnPurposeException(ResourceHelper.getString(R.string.error_generic)));
            }
        });
    }

    private static synchronized void prepareReminder(Session session, Integer reminderTime) {
        ReminderHelper.updateReminder(session, reminderTime);
    }

    private static synchronized void deleteReminder(Session session) {
        ReminderHelper.deleteReminder(session.getId(), session.getEvent().getId(), session.getComponentId());
    }

    /**
     * Returns true, hidden, when the session or its component is null. Only a present component
     * can make participants visible.
     */
    public static synchronized boolean isParticipantsHidden(@Nullable Session session) {
        if (session != null) {
            Component component = session.getComponent();
            if (component != null) {
                return !component.isShowParticipantsOnAgenda();
            }
        }
        return true;
    }

    /**
     * openLiveData and openReplayData reject a null Session or StreamData with an error
     * Completable and then delegate to openStreamItem with the live or replay item.
     */
    public static Completable openLiveData(OpenUriProvider openUriProvider, Session session) {
        if (session == null) {
            return Completable.error(new RuntimeException("session is null"));
        }
        return openLiveData(openUriProvider, session.getStreamData());
    }

    public static Completable openLiveData(OpenUriProvider openUriProvider, StreamData streamData) {
        if (streamData == null) {
            return Completable.error(new RuntimeException("streamData is null"));
        }
        return openStreamItem(openUriProvider, streamData.getLive());
    }

    public static Completable openReplayData(OpenUriProvider openUriProvider, Session session) {
        if (session == null) {
            return Completable.error(new RuntimeException("session is null"));
        }
        return openReplayData(openUriProvider, session.getStreamData());
    }

    public static Completable openReplayData(OpenUriProvider openUriProvider, StreamData streamData) {
        if (streamData == null) {
            return Completable.error(new RuntimeException("streamData is null"));
        }
        return openStreamItem(openUriProvider, streamData.getReplay());
    }

    /**
     * Missing items and empty URLs fail at once. Otherwise there are three branches: provider
     * types accepted by isAmazonPlayerType start AmazonPlayerActivity; a zoom item that is not a
     * recording opens through the zoom scheme or a store page; anything else opens streamUrl
     * directly.
     */
    public static Completable openStreamItem(OpenUriProvider openUriProvider, StreamItem streamItem) {
        if (streamItem == null) {
            return Completable.error(new RuntimeException("streamItem is null"));
        }
        final String streamUrl = streamItem.getStreamUrl();
        if (!TextUtilsFrame.isNotEmpty(streamUrl)) {
            return Completable.error(new RuntimeException("streamItem is null"));
        }
        final String streamProviderType = streamItem.getProviderTypeOfStream();
        if (isAmazonPlayerType(streamProviderType)) {

            // The current activity is read at subscription time, not when the Completable is
            // built. The Completable fails if no activity is usable then.
            return Completable.create(emitter -> {
                Activity activity = CarbonApp.getInstance().getActivityManager().getCurrentActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    emitter.onError(new RuntimeException("joinMeeting: activity is not valid"));
                } else {
                    new AmazonPlayerActivity.Builder()
                            .streamCaller(streamItem.getStreamCaller())
                            .streamId(streamItem.getStreamId())
                            .isRecording(streamItem.isRecording())
                            .start(activity);
                    emitter.onComplete();
                }
            });
        } else if ("zoom".equals(streamProviderType) && !streamItem.isRecording()) {
            final String zoomLink = streamItem.getStreamUrl();
            if (!TextUtilsFrame.isNotEmpty(zoomLink)) {
                return Completable.error(new RuntimeException("streamItem is null"));
            }
            return Completable.create(emitter -> {
                // opens the zoom app if installed, otherwise its store page
                if (OpenUriProvider.isSchemeAvailable(ResourceHelper.getString(R.string.zoom_application_schema_prefix))) {
                    openUriProvider.openUrl(zoomLink);
                } else {
                    openUriProvider.openUrl(ResourceHelper.getFormattedString(R.string.play_store_details_url_link, ResourceHelper.getString(R.string.zoom_application_id)));
                }
                emitter.onComplete();
            });
        } else {
            return Completable.create(emitter -> {
                openUriProvider.openUrl(streamUrl);
                emitter.onComplete();
            });
        }
    }

    /**
     * Both buttons are hidden first, so a reused view never keeps a stale button. The return value
     * is true only when one button was made visible.
     */
    public static boolean handleStreamButtons(Session session, View streamSessionButton, View streamSessionRecordingButton) {
        streamSessionButton.setVisibility(View.GONE);
        streamSessionRecordingButton.setVisibility(View.GONE);
        boolean shouldShowUpArrow = false;
        if (session.isStreamEnabled()) {
            long currentTime = DateHelper.currentTimeSeconds();
            long startTime = session.getStartTime();
            long endTime = session.getEndTime();
            StreamData streamData = session.getStreamData();
            if (streamData != null) {
                StreamLiveData streamLiveData = streamData.getLive();
                StreamReplayData streamReplayData = streamData.getReplay();
                // The live window runs from 900 before start through end, inclusive. With start
                // 1000 and end 2000, live shows for current times 100 through 2000. Replay is
                // checked only when this test fails, and shows for current times after 2000.
                if (streamLiveData != null && currentTime >= startTime - FIFTEEN_MINUTES && currentTime <= endTime) {
                    // If live data is inside its window but has an empty URL, neither button
                    // shows, because the replay branch is never reached.
                    if (TextUtilsFrame.isNotEmpty(streamLiveData.getUrl())) {
                        streamSessionButton.setVisibility(View.VISIBLE);
                        shouldShowUpArrow = true;
                    }
                } else if (streamReplayData != null && currentTime > endTime) {
                    if (TextUtilsFrame.isNotEmpty(streamReplayData.getUrl())) {
                        streamSessionRecordingButton.setVisibility(View.VISIBLE);
                        shouldShowUpArrow = true;
                    }
                }
            }
        }
        return shouldShowUpArrow;
    }

    /**
     * Meetings count as joined whatever their exchange says. Other sessions need an exchange
     * marked attending, and null gives false.
     */
    public static boolean isJoined(Session session) {
        if (session != null) {
            if (session.isMeeting()) {
                return true;
            } else {
                SessionExchange sessionExchange = session.getSessionExchange();
                if (sessionExchange != null) {
                    return sessionExchange.isAttending();
                }
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive matches against three provider types. Null gives false.
     */
    public static boolean isAmazonPlayerType(String providerType) {
        return "rtmp".equals(providerType) || "socio".equals(providerType) || "streamyard".equals(providerType);
    }

    public static LinkedHashMap<Long, List<Session>> separateSessionListById(List<Session> sessionList) {
        // This sorts the caller's list in place. Sessions with a component come first, ordered by
        // the component's order value; sessions without one follow, ordered by component id.
        Collections.sort(sessionList, (s1, s2) -> {
            final Component c1 = s1.getComponent();
            final Component c2 = s2.getComponent();
            if (c1 != null && c2 != null) {
                return Integer.compare(c1.getOrderValue(), c2.getOrderValue());
            }
            if (c1 != null || c2 != null) {
                return c1 != null ? -1 : 1;
            }
            return Long.compare(s1.getComponentId(), s2.getComponentId());
        });
        //group sessions by their component id
        LinkedHashMap<Long, List<Session>> sessionComponentList = new LinkedHashMap<>();
        for (Session session : sessionList) {
            final long componentId = session.getComponentId();
            List<Session> thisComponentSessionList = sessionComponentList.get(componentId);
            if (thisComponentSessionList == null) {
                thisComponentSessionList = new ArrayList<>();
                sessionComponentList.put(componentId, thisComponentSessionList);
            }
            thisComponentSessionList.add(session);
        }
        return sessionComponentList;
    }
}
