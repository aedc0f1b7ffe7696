/*
 * Static helpers around events for the rest of the app: reading and patching events held in the
 * default Realm, classifying events by their type strings, ordering and filtering event lists, and
 * building request URLs and RxJava Singles for incremental JSON:API loading. Methods that take no
 * Realm open the default instance in try-with-resources and delegate to an overload that takes
 * one, so callers that already hold a Realm can reuse it. The event flagged isInside is the shared
 * state that several checks read and that makeEventsOutside clears. Smaller groups render QR codes
 * and bitmaps, build tracking and referral URLs, and show confirmation dialogs.
 */
package com.zalviren.carbon.provider.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventLocation;
import com.zalviren.carbon.model.entity.InternalLinkItem;
import com.zalviren.carbon.model.entity.QrItem;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.LastUpdatedAtMeta;
import com.zalviren.carbon.model.entity.realtime.UserBoard;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.zalviren.carbon.view.home.pages.events.eventcode.dialog.EventCodeDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.DialogManager;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.NumberUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.utils.WindowHelper;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.dialog.ActionItem;
import com.drarerex.frame.provider.widget.dialog.AlertDialogFragment;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.OrderedRealmCollectionSnapshot;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import moe.banana.jsonapi2.ResourceIdentifier;

public class EventHelper {

    /**
     * Date pattern strings; in each, h is a 12-hour hour and aaa the AM/PM marker, so times render
     * without a 24-hour clock.
     */
    public static final String DATE_FORMAT = "EEE, MMM d, yyyy, h:mm aaa";
    public static final String DATE_FORMAT_ANNOUNCEMENT = "EEEE, h:mm aaa";
    public static final String DATE_FORMAT_SESSION = "h:mm aaa";
    public static final String DATE_FORMAT_SESSION_DETAIL = "EEEE, MMMM d";
    public static final String DATE_FORMAT_SESSION_CONFLICT = "MMMM d";
    public static final String DATE_FORMAT_SEARCH = "EEE, MMM d, h:mm aaa";
    public static final String DATE_FORMAT_MEETING = "EEE, MMM d";
    public static final String DATE_FORMAT_MEETING_DETAIL = "EEEE, MMM d";
    public static final String DATE_FORMAT_MEETING_MESSAGE = "EEE, MM/dd/yy, h:mm aaa";
    public static final String DATE_FORMAT_GROUP_CHAT = "MMM d, h:mm aaa";
    public static final String DATE_FORMAT_YEAR = "yyyy";

    /**
     * Side length in pixels requested from the QR encoder in generateQr; with the margin hint at
     * zero the resulting bitmap is at least 512 by 512.
     */
    public static final int QR_DIMENSION = 512;

    /**
     * Separator used by prepareUnknownIds, so ids 3 and 5 become "3,5" for the ids query
     * parameter.
     */
    public static final String DELIMITER_IDS = ",";

    /**
     * Query parameter names used by createUserForwardDataUrl (user fields and external_id),
     * getTimestampDifferenceUrl (last_updated_at) and getWholeUnknownChildListJsonApi (ids).
     */
    public static final String KEY_EMAIL = "email";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_EXTERNAL_ID = "external_id";
    public static final String KEY_SESSION_NAME = "session_name";
    public static final String KEY_ITEM_NAME = "item_name";
    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_LAST_UPDATED_AT = "last_updated_at";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_IDS = "ids";

    /**
     * Parameter names and fixed values for the referral link built by getReferUrl;
     * KEY_REFERRER_EMAIL has the same text as KEY_EMAIL but belongs to this separate set.
     */
    public static final String KEY_REFERRER_FIRST_NAME = "firstname";
    public static final String KEY_REFERRER_LAST_NAME = "lastname";
    public static final String KEY_REFERRER_EMAIL = "email";
    public static final String KEY_REFERRER_UTM_SOURCE = "utm_source";
    public static final String KEY_REFERRER_UTM_CHANNEL = "utm_channel";
    public static final String KEY_REFERRER_UTM_CAMPAIGN = "utm_campaign";
    public static final String KEY_REFERRER_UTM_SOURCE_CUSTOMER = "Referral-Customer";
    public static final String KEY_REFERRER_UTM_CHANNEL_ANDROID = "ExampleEventAppAndroid";
    public static final String KEY_REFERRER_UTM_CAMPAIGN_PROGRAM = "ExampleReferralProgram";

    // region v4 path constant
    public static final String EVENTS_PATH = "/events";
    /**
     * Path segments, each with its leading slash, so concatenating them needs no separator; for
     * example EVENTS_PATH + ATTENDED_PATH gives "/events/attended".
     */
    public static final String COMPONENTS_PATH = "/components";
    public static final String USERS_PATH = "/users";
    public static final String SESSIONS_PATH = "/sessions";
    public static final String ITEMS_PATH = "/items";
    public static final String ATTENDEES_PATH = "/attendees";
    public static final String ATTENDEE_USERS_PATH = "/attendee_users";
    public static final String POSTS_PATH = "/posts";
    public static final String LIKES_PATH = "/likes";
    public static final String COMMENTS_PATH = "/comments";
    public static final String ATTENDED_PATH = "/attended";
    public static final String QUESTION_AND_ANSWER_PATH = "/question_and_answer";
    public static final String WAITING_PATH = "/waiting";
    public static final String QUESTIONS_PATH = "/questions";
    public static final String Q_A_ITEM_PATH = "/qa_item";
    public static final String LIVE_STREAMS_PATH = "/live_streams";
    // endregion

    // region v4 url
    private static final String V4 = "v4";
    /**
     * Relative URL templates for String.format-style positional arguments: %1$s fills the segment
     * after /events, %2$s the one after /components, and %3$s and %4$s the deeper segments. For
     * example V4_SESSIONS expands to "v4/events/%1$s/components/%2$s/sessions", so formatting it
     * with 7 and 12 gives "v4/events/7/components/12/sessions".
     */
    public static final String V4_ATTENDED_EVENTS = V4 + EVENTS_PATH + ATTENDED_PATH;
    public static final String V4_UNKNOWN_USERS = V4 + USERS_PATH;
    public static final String V4_EVENTS = V4 + EVENTS_PATH;
    public static final String V4_EVENTS_ID = V4 + EVENTS_PATH + "/" + "%1$s";
    public static final String V4_COMPONENTS = V4 + EVENTS_PATH + "/" + "%1$s" + COMPONENTS_PATH;
    public static final String V4_COMPONENTS_ID = V4_COMPONENTS + "/" + "%2$s";
    public static final String V4_SESSIONS = V4_COMPONENTS_ID + SESSIONS_PATH;
    public static final String V4_SESSIONS_ID = V4_SESSIONS + "/" + "%3$s";
    /**
     * Needs three arguments, the third filling the segment after /sessions: 7, 12 and 30 give
     * "v4/events/7/components/12/sessions/30/attendees".
     */
    public static final String V4_SESSION_PARTICIPANTS = V4_SESSIONS + "/" + "%3$s" + ATTENDEES_PATH;
    public static final String V4_ITEMS = V4_COMPONENTS_ID + ITEMS_PATH;
    public static final String V4_POSTS = V4_COMPONENTS_ID + POSTS_PATH;
    public static final String V4_POSTS_ID = V4_COMPONENTS_ID + POSTS_PATH + "/" + "%3$s";
    public static final String V4_ATTENDEES = V4 + EVENTS_PATH + "/" + "%1$s" + ATTENDEES_PATH;
    /**
     * Expands to "v4/events/%1$s/components/%2$s/posts/%3$s/likes", with the post segment as the
     * third argument.
     */
    public static final String V4_LIKES = V4_COMPONENTS_ID + POSTS_PATH + "/" + "%3$s" + LIKES_PATH;
    public static final String V4_COMMENTS = V4_COMPONENTS_ID + POSTS_PATH + "/" + "%3$s" + COMMENTS_PATH;
    public static final String V4_UNKNOWN_ATTENDEE_USERS = V4 + EVENTS_PATH + "/" + "%1$s" + ATTENDEE_USERS_PATH;
    public static final String V4_UNKNOWN_SESSIONS = V4 + EVENTS_PATH + "/" + "%1$s" + SESSIONS_PATH;
    public static final String V4_UNKNOWN_ITEMS = V4 + EVENTS_PATH + "/" + "%1$s" + ITEMS_PATH;
    public static final String V4_COMPONENT_QA_ITEM = V4_COMPONENTS_ID + Q_A_ITEM_PATH;
    /**
     * The third argument is appended straight after the component segment with no separator,
     * giving "v4/events/%1$s/components/%2$s%3$s", so whatever is passed supplies its own leading
     * slash.
     */
    public static final String V4_CHILD_QA_ITEM = V4_COMPONENTS_ID + "%3$s";
    public static final String V4_CHILD_QA_ITEM_ID = V4_CHILD_QA_ITEM + "/" + "%4$s";
    public static final String V4_COMPONENT_QUESTION_AND_ANSWER = V4_COMPONENT_QA_ITEM + QUESTION_AND_ANSWER_PATH;
    public static final String V4_COMPONENT_QUESTIONS = V4_COMPONENT_QUESTION_AND_ANSWER + QUESTIONS_PATH;
    public static final String V4_CHILD_QUESTION_AND_ANSWER = V4_CHILD_QA_ITEM_ID + QUESTION_AND_ANSWER_PATH;
    public static final String V4_CHILD_QUESTIONS = V4_CHILD_QUESTION_AND_ANSWER + QUESTIONS_PATH;
    /**
     * Expands to "v4/events/%1$s/components/%2$s%3$s/%4$s/question_and_answer/questions/waiting",
     * so four arguments are needed.
     */
    public static final String V4_CHILD_WAITING_QUESTIONS = V4_CHILD_QUESTION_AND_ANSWER + QUESTIONS_PATH + WAITING_PATH;
    public static final String V4_COMPONENT_WAITING_QUESTIONS = V4_COMPONENT_QUESTION_AND_ANSWER + QUESTIONS_PATH + WAITING_PATH;
    // endregion

    public static final float EVENT_OVERVIEW_ZOOM_LEVEL = 16;

    public static final long SEARCH_UPDATE_DELAY = 750;
    public static final long DEBOUNCE_DELAY_SEARCH = 250;
    public static final long CHAT_DELAY = 750;
    public static final long LIST_DELAY = 750;
    public static final long CONNECTION_DELAY = 500;
    public static final long SESSION_LIST_DELAY = 2000;

    public static final int DELAY_LIST_SCROLL = 3;

    /**
     * Preference key for the flag read by hasCommunity and written by setHasCommunity.
     */
    private static final String KEY_HAS_COMMUNITY = "has_community";

    public static final String TAG = "EventHelper";
    /**
     * Sentinel -1 meaning "no id given" in createUserForwardDataUrl; a real id equal to -1 would
     * be treated as absent.
     */
    public static final long NO_TRACK_BADGE_ID = -1;

    /**
     * Only the exact lowercase type "virtual" counts, and a null event or an empty type gives
     * false; compare isEventHybridOrVirtual, which accepts any type other than "in_person".
     */
    public static boolean isEventVirtual(Event event) {
        if (event != null) {
            String eventType = event.getEventType();
            if (TextUtilsFrame.isNotEmpty(eventType)) {
                return "virtual".equals(eventType);
            }
        }
        return false;
    }

    /**
     * True only when the gathering type is exactly "community"; the same test picks the
     * alternative dialog strings and the name ordering elsewhere in this class.
     */
    public static boolean isEventCommunity(Event event) {
        if (event != null) {
            String gatheringType = event.getGatheringType();
            if (TextUtilsFrame.isNotEmpty(gatheringType)) {
                return "community".equals(gatheringType);
            }
        }
        return false;
    }

    /**
     * Picks the community or regular exit title and message, then shows a yes/no dialog wired to
     * the two listeners. Returns true once the dialog has been handed to the manager and false
     * when no manager is available, so callers can react. A null event is treated as
     * non-community.
     */
    public static synchronized boolean showExitEventDialog(@Nullable DialogManager dialogManager,
                                                           Event event,
                                                           DialogInterface.OnClickListener onClickYes,
                                                           DialogInterface.OnClickListener onClickNo) {
        if (dialogManager != null) {
            int messageTitle;
            int messageBody;
            if (isEventCommunity(event)) {
                messageTitle = R.string.event_exit_dialog_title_with_community;
                messageBody = R.string.event_exit_dialog_text_with_community;
            } else {
                messageTitle = R.string.event_exit_dialog_title;
                messageBody = R.string.event_exit_dialog_text;
            }
            dialogManager.showDialog(new AlertDialogBuilder()
                    .setTitle(messageTitle)
                    .setMessage(messageBody)
                    .setPositiveListener(onClickYes)
                    .setNegativeListener(onClickNo));
            return true;
        }
        return false;
    }

    /**
     * Loads every page of the items whose joined ids are given in {@code path}.
     *
     * @see EventHelper#prepareUnknownIds(Set)
     */
    public static <T extends ResourceIdentifier> Single<List<T>> getWholeUnknownChildListJsonApi(String path,
                                                                                                 OnAsyncGetter<String, Void> onUrlGetter,
                                                                                                 OnAsyncGetter<Single<CarbonArrayDocument<T>>, String> onSingleJsonApiPageGetter) {
        // The base URL is fetched from onUrlGetter when the Single is subscribed, not when this
        // method is called.
        return Single.fromCallable(onUrlGetter::onGet)
                .flatMap(url -> {
                    // With an empty joined-id string nothing is requested and an empty list is
                    // emitted; otherwise the ids travel in a single ids query parameter, e.g.
                    // ids=3,5, and MoshiHelper.getResourceListRecursion receives that URL plus a
                    // page getter.
                    if (TextUtilsFrame.isNotEmpty(path)) {
                        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                        parameters.put(KEY_IDS, path);
                        return MoshiHelper.getResourceListRecursion(OpenUriProvider.appendQueryParameters(url, parameters),
                                new OnAsyncGetter<Single<CarbonArrayDocument<T>>, String>() {
                                    @Override
                                    public Single<CarbonArrayDocument<T>> onGet(String pageUrl) {
                                        return onSingleJsonApiPageGetter.onGet(pageUrl);
                                    }
                                });
                    }
                    return Single.just(new ArrayList<>());
                });
    }

    /**
     * Converts each id to decimal text and joins them with DELIMITER_IDS. The order follows the
     * set's iteration order, so a HashSet gives no guaranteed order; {3, 5} may come out as "3,5"
     * or "5,3".
     */
    public static String prepareUnknownIds(Set<Long> ids) {
        List<String> result = new ArrayList<>();
        for (Long id : ids) {
            result.add(String.valueOf(id));
        }
        return TextUtilsFrame.join(DELIMITER_IDS, result.toArray(new String[0]));
    }

    /**
     * Resolves ids to items, first through itemGetter for each distinct id, then with one batch
     * call to pageListGetter for the ids it could not resolve. Example: ids [9, 3, 9, 5] with 3
     * and 9 known locally sort to [3, 5, 9, 9]; 3 and 9 are added, the second 9 is skipped, and
     * {5} is fetched and appended, giving [item3, item9, item5]. Any error on the way, including
     * from the getters or the batch load, is logged and replaced by an empty list.
     */
    public static <T> Single<ArrayList<T>> prepareItemList(List<Long> ids,
                                                           OnAsyncGetter<T, Long> itemGetter,
                                                           OnAsyncGetter<Single<List<T>>, Set<Long>> pageListGetter) {
        // Sorting runs at subscription and, through sortItemIds, sorts the caller's list in place,
        // so the passed list is reordered.
        return Single.fromCallable(() -> sortItemIds(ids))
                .flatMap(idSet -> {
                    ArrayList<T> itemList = new ArrayList<>();
                    // monitorIds drops repeated ids so each id is looked up once; unknownIds
                    // collects the misses for the batch fetch.
                    Set<Long> monitorIds = new HashSet<>();
                    Set<Long> unknownIds = new HashSet<>();

                    for (Long id : idSet) {
                        if (!monitorIds.contains(id)) {
                            monitorIds.add(id);
                            T target = itemGetter.onGet(id);
                            if (target != null) {
                                itemList.add(target);
                            } else {
                                unknownIds.add(id);
                            }
                        }
                    }

                    // When every id was found locally, no batch request is made.
                    if (ListUtils.isEmpty(unknownIds)) {
                        return Single.just(itemList);
                    }

                    return pageListGetter.onGet(unknownIds)
                            .flatMap(pageList -> {
                        // Fetched items are appended after the locally found ones, so the result
                        // is not in strict id order when some ids were missing.
                        itemList.addAll(pageList);
                        return Single.just(itemList);
                    });
                }).onErrorResumeNext(throwable -> {
                    Logger.error(TAG, "getItemList: ", throwable);
                    return Single.just(new ArrayList<>());
                });
    }

    /**
     * When subscribed, stores the document's last-updated timestamp under a key built from id,
     * sinceTime and untilTime, then emits the same document, so it can sit inside a response
     * chain.
     */
    public static <ResourceIdentifierType extends ResourceIdentifier> Single<CarbonArrayDocument<ResourceIdentifierType>>
        handleResponseForDifference(CarbonArrayDocument<ResourceIdentifierType> carbonJsonApiList,
                                                                                                                String id,
                                                                                                                long sinceTime,
                                                                                                                long untilTime) {
        return Single.fromCallable(() -> storeLastUpdatedTimestamp(carbonJsonApiList, id, sinceTime, untilTime));
    }

    /**
     * Splits events into communities and the rest, sorts communities by name and the others by
     * time, and emits communities first. Each part is copied before sorting, so eventList itself
     * keeps its order. The synchronized modifier covers only building the Singles; the sorting
     * runs when the result is subscribed.
     */
    public static synchronized Single<ArrayList<Event>> orderEventAndCommunityList(ArrayList<Event> eventList, boolean needOrderByEndTime) {
        ArrayList<Event> communityList = new ArrayList<>();
        ArrayList<Event> inlineEventList = new ArrayList<>();
        for (Event event : eventList) {
            if (isEventCommunity(event)) {
                communityList.add(event);
            } else {
                inlineEventList.add(event);
            }
        }
        return Single.zip(orderCommunityList(communityList),
                orderEventList(inlineEventList, needOrderByEndTime),
                (communityArrayList, inlineEventArrayList) -> {
            ArrayList<Event> result = new ArrayList<>();
            result.addAll(communityArrayList);
            result.addAll(inlineEventArrayList);
            return result;
        });
    }

    /**
     * Start-time ascending order; see the two-argument overload.
     */
    public static synchronized Single<ArrayList<Event>> orderEventList(ArrayList<Event> eventList) {
        return orderEventList(eventList, false);
    }

    /**
     * Copies the list first so the caller's list is not reordered, then sorts by start time
     * ascending, or by end time descending when needOrderByEndTime is true.
     */
    public static synchronized Single<ArrayList<Event>> orderEventList(ArrayList<Event> eventList, boolean needOrderByEndTime) {
        return Single.just(new ArrayList<>(eventList))
                .map(events -> sortEventsByTime(needOrderByEndTime, events));
    }

    /**
     * Sorts a copy by name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
     * "alpha".
     */
    public static synchronized Single<ArrayList<Event>> orderCommunityList(ArrayList<Event> eventList) {
        return Single.just(new ArrayList<>(eventList))
                .map(EventHelper::sortCommunityByName);
    }

    /**
     * Keeps events that have already started (isPastEvent true) or have not started yet (false),
     * comparing start times against now. An event starting exactly now counts as upcoming, because
     * now.after(start) is false. Events without a location, a valid start time or a timezone are
     * left out of both lists, and the input order is kept.
     */
    public static Single<ArrayList<Event>> getEventListDependsTime(boolean isPastEvent, List<Event> eventList) {
        // Integer division drops the milliseconds, so 12,345 ms becomes 12 s before conversion
        // back to a Date.
        Date now = DateHelper.getDateFromSeconds(DateHelper.currentTimeMillis() / 1000L);
        return Observable.just(new ArrayList<>(eventList))
                .flatMapIterable(events -> EventHelper.toIterable(events))
                .filter(event -> {
                    EventLocation eventLocation = event.getEventLocation();
                    if (eventLocation != null) {
                        Long startTime = eventLocation.getStartTime();
                        String timezone = eventLocation.getTimezone();
                        if (NumberUtils.isValid(startTime) && TextUtilsFrame.isNotEmpty(timezone)) {
                            Date start = DateHelper.getDateWithTimezone(startTime, timezone);
                            return isPastEvent ? now.after(start) : !now.after(start);
                        }
                    }
                    return false;
                })
                .toList()
                .map(ArrayList::new);
    }

    /**
     * Opens and closes its own default Realm; use the Realm overload when one is already open.
     */
    public static boolean isCurrentEventCommunity() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return isCurrentEventCommunity(realm);
        }
    }

    public static boolean isCurrentEventCommunity(Realm realm) {
        return isEventCommunity(getInsideEvent(realm));
    }

    public static boolean isCurrentEventHybridOrVirtual() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return isCurrentEventHybridOrVirtual(realm);
        }
    }

    public static boolean isCurrentEventHybridOrVirtual(Realm realm) {
        return isEventHybridOrVirtual(getInsideEvent(realm));
    }

    /**
     * True for any non-empty type other than "in_person", such as "virtual" or "hybrid"; a null
     * event or empty type gives false.
     */
    public static boolean isEventHybridOrVirtual(Event event) {
        if (event != null) {
            String eventType = event.getEventType();
            if (TextUtilsFrame.isNotEmpty(eventType)) {
                return !"in_person".equals(eventType);
            }
        }
        return false;
    }

    /**
     * Reads the event flagged as inside through a short-lived default Realm; the result is what
     * copyObjectProperties returns for the managed match, taken before the Realm closes, or null
     * when no event is flagged.
     */
    @Nullable
    public static synchronized Event getInsideEvent() {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event insideEvent = getInsideEvent(realm);
            return insideEvent;
        }
    }

    @Nullable
    public static synchronized Event getInsideEvent(Realm realm) {
        return RealmInteractorImpl.copyObjectProperties(realm, getInsideEventFromRealm(realm));
    }

    /**
     * Returns the managed object itself, usable only while realm stays open. When several events
     * carry isInside, the last one in the unsorted query result is returned; makeEventsOutside
     * clears the flag on all of them.
     */
    @Nullable
    public static synchronized Event getInsideEventFromRealm(Realm realm) {
        RealmResults<Event> realmResults = realm.where(Event.class)
                .equalTo("isInside", Boolean.TRUE)
                .findAll();
        if (ListUtils.isNotEmpty(realmResults)) {
            return realmResults.last();
        }
        return null;
    }

    /**
     * Opens a default Realm just for this one lookup and patch; the event passed in is the one
     * returned.
     */
    public static Event updateEventDetailFromRealm(Event event) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event result = updateEventDetailFromRealm(realm, event);
            return result;
        }
    }

    /**
     * Emits the same events in input order after each one is patched from storage; every element
     * opens and closes its own default Realm on the thread the stream runs on.
     */
    public static Single<List<Event>> updateEventListDetailFromRealmAsync(Single<List<Event>> eventListSingle) {
        return eventListSingle.toObservable()
                .flatMapIterable(eventList -> EventHelper.toIterable(eventList))
                .map(EventHelper::updateEventDetailFromRealm)
                .toList();
    }

    /**
     * Looks up the stored copy by the event's id and patches event with it; event must be non-null
     * because its id is read first.
     */
    public static Event updateEventDetailFromRealm(Realm realm, Event event) {
        Event holder = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, event.getId());
        return updateEventDetailFromRealm(event, holder);
    }

    /**
     * Overwrites only the description, loaded flag and inside flag on event with values from
     * updateEvent, mutating and returning the same instance. If either argument is null nothing
     * changes and event is returned as given.
     */
    public static Event updateEventDetailFromRealm(@Nullable Event event, @Nullable Event updateEvent) {
        // directly set event 's properties
        if (event != null && updateEvent != null) {
            event.setDescription(updateEvent.getDescription());
            event.setSuccessfullyLoaded(updateEvent.isSuccessfullyLoaded());
            event.setInside(updateEvent.isInside());
        }
        return event;
    }

    /**
     * Wraps the Realm overload in a short-lived default Realm.
     */
    public static synchronized Event updateMidiEventFromRealm(Event event) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event result = updateMidiEventFromRealm(realm, event);
            return result;
        }
    }

    /**
     * Looks up the stored event through getEvent and applies the wider midi update; event must be
     * non-null since its id is read first.
     */
    public static synchronized Event updateMidiEventFromRealm(Realm realm, Event event) {
        Event holder = getEvent(realm, event.getId());
        return updateMidiEventFromRealm(event, holder);
    }

    /**
     * Applies the three detail fields, then badges and banners from holder. The mini variant below
     * builds on this one, so the copied field sets nest: detail, then midi, then mini.
     */
    public static synchronized Event updateMidiEventFromRealm(Event event, @Nullable Event holder) {
        // directly set event 's properties
        if (event != null && holder != null) {
            updateEventDetailFromRealm(event, holder);
            event.setBadges(holder.getBadges());
            event.setBanners(holder.getBanners());
        }
        return event;
    }

    /**
     * Patches each element in place and returns the same list, using one Realm for all lookups.
     */
    public static synchronized List<Event> updateMidiEventListFromRealm(List<Event> eventList) {
        // directly set event 's properties
        try (Realm realm = Realm.getDefaultInstance()) {
            List<Event> result = updateMidiEventListFromRealm(realm, eventList);
            return result;
        }
    }

    /**
     * An empty list is returned untouched; otherwise each event is updated in place through the
     * single-event overload.
     */
    public static synchronized List<Event> updateMidiEventListFromRealm(Realm realm, List<Event> eventList) {
        // directly set event 's properties
        if (ListUtils.isNotEmpty(eventList)) {
            for (Event event : eventList) {
                updateMidiEventFromRealm(realm, event);
            }
        }
        return eventList;
    }

    /**
     * Wraps the Realm overload in a short-lived default Realm.
     */
    public static synchronized Event updateMiniEventFromRealm(Event event) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event result = updateMiniEventFromRealm(realm, event);
            return result;
        }
    }

    /**
     * Unlike the midi overload, this checks event for null before reading its id. With a stored
     * event found, it applies the midi fields and then picture URL, event type, app, refer flag,
     * pass type and preferences.
     */
    public static synchronized Event updateMiniEventFromRealm(Realm realm, Event event) {
        // directly set event 's properties
        if (event != null) {
            Event holder = getEvent(realm, event.getId());
            if (holder != null) {
                updateMidiEventFromRealm(event, holder);

                event.setBigPictureUrl(holder.getBigPictureUrl());
                event.setEventType(holder.getEventType());
                event.setEventApp(holder.getEventApp());
                event.setReferEnabledV3(holder.isReferEnabled());
                event.setPassTypeV3(holder.getPassType());
                event.setPreferencesV3(holder.getPreferencesV3());
            }
        }
        return event;
    }

    /**
     * Same as the Realm overload below but with its own default Realm, opened once for the whole
     * list.
     */
    public static synchronized List<Event> updateMiniEventListFromRealm(List<Event> eventList) {
        // directly set event 's properties
        try (Realm realm = Realm.getDefaultInstance()) {
            List<Event> result = updateMiniEventListFromRealm(realm, eventList);
            return result;
        }
    }

    public static synchronized List<Event> updateMiniEventListFromRealm(Realm realm, List<Event> eventList) {
        // directly set event 's properties
        if (ListUtils.isNotEmpty(eventList)) {
            for (Event event : eventList) {
                updateMiniEventFromRealm(realm, event);
            }
        }
        return eventList;
    }

    /**
     * Encodes input as a QR code with UTF-8 text and no quiet-zone margin, then copies each module
     * to a black or white pixel. Returns null only when the encoder throws WriterException, which
     * is logged.
     */
    @Nullable
    public static Bitmap generateQr(String input) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();

            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = writer.encode(input, BarcodeFormat.QR_CODE, QR_DIMENSION, QR_DIMENSION, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            // RGB_565 has no alpha and uses 2 bytes per pixel, enough for pure black and white: a
            // 512 by 512 image takes 524,288 bytes.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // setPixel runs once per pixel, width times height calls, which is 262,144 for the
            // default size.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException e) {
            Logger.error(TAG, "generateQr: ", e);
        }
        return null;
    }

    /**
     * Wraps generateQr's bitmap with the app resources so the drawable takes the display density
     * into account; null when encoding failed.
     */
    @Nullable
    public static Drawable generateQrDrawable(String input) {
        Bitmap bitmap = generateQr(input);
        if (bitmap != null) {
            return new BitmapDrawable(ResourceHelper.getResources(), bitmap);
        }
        return null;
    }

    /**
     * When CarbonAppInfoHelper.isWhiteLabel() is true the launcher icon is shown, otherwise a
     * fixed drawable; FIT_XY stretches the image to fill the view, and rounded corners come from
     * simple_icon_radius.
     */
    public static void initAppLogoForWelcome(Activity context, ImageView targetImageView) {
        targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideProvider.loadImage(context,
                CarbonAppInfoHelper.isWhiteLabel() ? R.mipmap.ic_launcher : R.drawable.ic_socio_icon,
                targetImageView,
                GlideProvider.getRoundedCorners(R.dimen.simple_icon_radius));
    }

    /**
     * Decodes Base64 text with the DEFAULT flag, matching bitmapToString, and then decodes the
     * image bytes. Invalid Base64 throws and is logged, returning null; bytes that are not an
     * image make decodeByteArray return null. Null or empty input also gives null.
     */
    @Nullable
    public static Bitmap stringToBitmap(String imageBase64String) {
        if (TextUtilsFrame.isNotEmpty(imageBase64String)) {
            try {
                byte[] decodedString = Base64.decode(imageBase64String, Base64.DEFAULT);
                Bitmap result = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                return result;
            } catch (Exception e) {
                Logger.error(TAG, "stringToBitmap: ", e);
            }
        }
        return null;
    }

    /**
     * Encodes as lossless PNG, where the quality value 100 has no effect, then to Base64 with
     * DEFAULT, which inserts line breaks; stringToBitmap reads the same form. A null bitmap gives
     * null.
     */
    @Nullable
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();

            return Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return null;
    }

    @Nullable
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        if (bitmap != null) {
            return new BitmapDrawable(ResourceHelper.getResources(), bitmap);
        }
        return null;
    }

    /**
     * Renders view into a new ARGB_8888 bitmap of its current size, so the view must already be
     * laid out with non-zero width and height, since createBitmap rejects zero sizes. The
     * background, or white when there is none, is drawn first so transparent areas are not left
     * clear.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Switches the view to a software layer before drawing; this setting stays on the view
        // after the method returns.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    @Nullable
    public static Event getEvent(long eventId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event event = getEvent(realm, eventId);
            return event;
        }
    }

    @Nullable
    public static Event getEvent(Realm realm, long eventId) {
        return RealmInteractorImpl.copyObjectProperties(realm, getEventFromRealm(realm, eventId));
    }

    /**
     * Managed object, usable only while realm is open; getEvent passes it through
     * copyObjectProperties for callers that outlive the Realm.
     */
    @Nullable
    public static Event getEventFromRealm(Realm realm, long eventId) {
        return RealmInteractorImpl.getRealmObjectById(realm, Event.class, eventId);
    }

    @Nullable
    public static QrItem getEventQrItem(long eventId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            QrItem result = getEventQrItem(realm, eventId);
            return result;
        }
    }

    @Nullable
    public static QrItem getEventQrItem(Realm realm, long eventId) {
        return RealmInteractorImpl.copyObjectProperties(realm, getEventQrItemFromRealm(realm, eventId));
    }

    /**
     * First stored QR item whose eventId equals the given id, or null when there is none.
     */
    @Nullable
    public static QrItem getEventQrItemFromRealm(Realm realm, long eventId) {
        return realm.where(QrItem.class)
                .equalTo("eventId", Long.valueOf(eventId))
                .findFirst();
    }

    /**
     * Starts from an empty string and keeps it when the event or its location is missing, so those
     * cases give "" rather than null.
     */
    public static String getEventTimezone(long eventId) {
        String timezone = "";
        Event event = getEvent(eventId);
        if (event != null) {
            EventLocation eventLocation = event.getEventLocation();
            if (eventLocation != null) {
                timezone = eventLocation.getTimezone();
            }
        }
        return timezone;
    }

    /**
     * Looks up the event by id and delegates; an unknown id reaches the check as null, which turns
     * keep-screen-on off.
     */
    public static synchronized void checkKeepScreenOn(@Nullable final Activity activity, long eventId) {
        Event event = getEvent(eventId);
        checkKeepScreenOn(activity, event);
    }

    /**
     * Passes the managed inside event directly, which works because the check finishes before the
     * Realm is closed.
     */
    public static synchronized void checkKeepScreenOn(@Nullable final Activity activity) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event event = getInsideEventFromRealm(realm);
            checkKeepScreenOn(activity, event);
        }
    }

    /**
     * Keeps the screen on when the event type is set and not "in_person", or otherwise when the
     * gathering type is set and not "event". Examples: "virtual" gives on; "in_person" with
     * "community" gives on; "in_person" with "event" gives off; a null event gives off. The result
     * always reaches WindowHelper.setKeepScreenOn, so an earlier setting is cleared too.
     */
    public static synchronized void checkKeepScreenOn(@Nullable final Activity activity, @Nullable Event event) {
        boolean isKeepScreenOnRequested = false;
        if (event != null) {
            String eventType = event.getEventType();
            if (TextUtilsFrame.isNotEmpty(eventType)) {
                isKeepScreenOnRequested = !"in_person".equals(eventType);
            }
            if (!isKeepScreenOnRequested) {
                String gatheringType = event.getGatheringType();
                if (TextUtilsFrame.isNotEmpty(gatheringType)) {
                    isKeepScreenOnRequested = !"event".equals(gatheringType);
                }
            }
        }
        WindowHelper.setKeepScreenOn(activity, isKeepScreenOnRequested);
    }

    /**
     * Resolves the component's event inside one Realm and delegates; the return inside try still
     * closes the Realm. With no such component the flag is set to false.
     */
    public static synchronized void checkKeepScreenOnWithComponent(@Nullable final Activity activity, long componentId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Component component = ComponentHelper.getComponent(realm, componentId);
            if (component != null) {
                Event event = component.getEvent(realm);
                checkKeepScreenOn(activity, event);
                return;
            }
        }
        WindowHelper.setKeepScreenOn(activity, false);
    }

    /**
     * Saves lastUpdatedAt as a UserBoard row keyed per id, range and user; zero or negative values
     * are ignored, so an existing timestamp is kept.
     */
    public static synchronized void storeTimestampForComponent(long lastUpdatedAt,
                                                               String id,
                                                               long sinceTime,
                                                               long untilTime) {
        if (lastUpdatedAt > 0) {
            RealmInteractorImpl.copyToRealmOrUpdateSync(new UserBoard(getTimestampIdForComponent(id, sinceTime, untilTime), lastUpdatedAt));
        }
    }

    /**
     * The key layout is id/since/until/board/userId: id "42", since 100, until 200 and user 7 give
     * "42/100/200/board/7". A current user must be signed in because its id is part of the key.
     */
    private static synchronized String getTimestampIdForComponent(String id, long sinceTime, long untilTime) {
        return TextUtilsFrame.join("/", id, String.valueOf(sinceTime), String.valueOf(untilTime), "board", String.valueOf(SessionManager.getCurrentUser().getId()));
    }

    /**
     * Reads back the row written by storeTimestampForComponent for the same id, range and current
     * user, or null.
     */
    @Nullable
    public static synchronized UserBoard getTimestampForComponent(String id, long sinceTime, long untilTime) {
        try (Realm realm = Realm.getDefaultInstance()) {
            UserBoard result = RealmInteractorImpl.getAndCopyFromRealmById(realm, UserBoard.class, getTimestampIdForComponent(id, sinceTime, untilTime));
            return result;
        }
    }

    // region MAKE EVENTS OUTSIDE
    public static synchronized void makeEventsOutside() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    try {
                        RealmResults<Event> insideEventList = realm
                                .where(Event.class)
                                .equalTo("isInside", Boolean.TRUE)
                                .findAll();

                        if (ListUtils.isNotEmpty(insideEventList)) {
                            // A snapshot is iterated because the live results are filtered on
                            // isInside; clearing the flag would drop items from them during the
                            // loop and skip elements.
                            OrderedRealmCollectionSnapshot<Event> insideEventSnapshot = insideEventList.createSnapshot();
                            int insideEventListSize = insideEventSnapshot.size();
                            Event holder;
                            for (int i = 0; i < insideEventListSize; i++) {
                                holder = insideEventSnapshot.get(i);
                                if (holder != null && holder.isInside()) {
                                    holder.setInside(false);
                                    RealmInteractorImpl.copyToRealmOrUpdateSync(realm, holder);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Catching inside the transaction lets it commit the changes made before
                        // the failure instead of rolling back.
                        Logger.error(TAG, "makeEventsOutside: ", e);
                    }
                }
            });
        }
    }
    // endregion

    public static void makeGradientDrawableColored(GradientDrawable drawable, String color) {
        // Falls back to dark_gray when color is missing or invalid.
        makeGradientDrawableColored(drawable, color, R.color.dark_gray);
    }

    /**
     * Applies a color string accepted by Color.parseColor, such as "#FF0000" or "#80FF0000"; an
     * empty or unparsable value falls back to defaultColorRes, and the parse error is logged.
     */
    public static void makeGradientDrawableColored(GradientDrawable drawable, String color, @ColorRes int defaultColorRes) {
        if (TextUtilsFrame.isNotEmpty(color)) {
            try {
                drawable.setColor(Color.parseColor(color));
                return;
            } catch (Exception e) {
                Logger.error(TAG, "makeGradientDrawableColored: ", e);
            }
        }
        drawable.setColor(ResourceHelper.getColor(defaultColorRes));
    }

    public static String createUserForwardDataUrlWithEventId(String link, long eventId) {
        return createUserForwardDataUrl(link, eventId, NO_TRACK_BADGE_ID);
    }

    public static String createUserForwardDataUrlWithComponentId(String link, long componentId) {
        return createUserForwardDataUrl(link, NO_TRACK_BADGE_ID, componentId);
    }

    /**
     * Appends query parameters to link in this order: user_id, first_name, last_name and email
     * from the current user, then external_id from the event's QR item code, skipping empty
     * values. The event comes from eventId when it is not NO_TRACK_BADGE_ID, otherwise from
     * componentId's event; with both set to the sentinel only user fields are added. Example: user
     * 7 with only a first name and QR code "X1" yields user_id=7, first_name and external_id=X1,
     * in that order.
     */
    public static String createUserForwardDataUrl(String link, long eventId, long componentId) {
        Logger.log(TAG, "createUserForwardDataUrl() called with: url = [" + link + "], eventId = [" + eventId + "], componentId = [" + componentId + "]");
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        String tempValue;

        User user = SessionManager.getCurrentUser();
        if (user != null) {
            parameters.put(KEY_USER_ID, String.valueOf(user.getId()));
            tempValue = user.getFirstName();
            if (TextUtilsFrame.isNotEmpty(tempValue)) {
                parameters.put(KEY_FIRST_NAME, tempValue);
            }
            tempValue = user.getLastName();
            if (TextUtilsFrame.isNotEmpty(tempValue)) {
                parameters.put(KEY_LAST_NAME, tempValue);
            }
            tempValue = user.getEmail();
            if (TextUtilsFrame.isNotEmpty(tempValue)) {
                parameters.put(KEY_EMAIL, tempValue);
            }
        }

        Event event = null;
        if (eventId != NO_TRACK_BADGE_ID) {
            event = EventHelper.getEvent(eventId);
        } else if (componentId != NO_TRACK_BADGE_ID) {
            Component component = ComponentHelper.getComponent(componentId);
            if (component != null) {
                event = component.getEvent();
            }
        }

        if (event != null) {
            QrItem qrItem = EventHelper.getEventQrItem(event.getId());
            if (qrItem != null) {
                tempValue = qrItem.getCode();
                if (TextUtilsFrame.isNotEmpty(tempValue)) {
                    parameters.put(KEY_EXTERNAL_ID, tempValue);
                }
            }
        }
        return OpenUriProvider.appendQueryParameters(link, parameters);
    }

    /**
     * Emits whether event is in the attended list of the last RealmMyEvents row, compared through
     * List.contains and so through Event.equals; an empty attended list gives false. It fails with
     * NullPointerException when event is null or when no RealmMyEvents row is available. The live
     * results are read only at subscription, so subscription must happen on the thread that owns
     * them.
     */
    public static synchronized Single<Boolean> checkEventIsAttended(Event event, RealmResults<RealmMyEvents> realmMyEventsRealmResults) {
        Logger.log(TAG, "checkEventIsAttended() called with: event = [" + event + "], realmMyEventsRealmResults = [" + realmMyEventsRealmResults + "]");
        return Single.create(emitter -> {
            if (event == null) {
                emitter.onError(new NullPointerException("checkEventIsAttended: input event is null"));
                return;
            }
            if (ListUtils.isNotEmpty(realmMyEventsRealmResults)) {
                RealmMyEvents realmMyEvents = realmMyEventsRealmResults.last();
                if (realmMyEvents != null) {
                    List<Event> attendedEventList = realmMyEvents.getEvents();
                    if (ListUtils.isNotEmpty(attendedEventList)) {
                        emitter.onSuccess(attendedEventList.contains(event));
                        return;
                    }
                    emitter.onSuccess(false);
                    return;
                }
            }
            emitter.onError(new NullPointerException("checkEventIsAttended: user couldn't be checked for the event"));
        });
    }

    /**
     * Without a signed-in user the plain refer URL string resource is returned. Otherwise
     * firstname, lastname and email are added when non-empty, followed by the three fixed utm
     * values, in that order.
     */
    public static String getReferUrl() {
        User user = SessionManager.getCurrentUser();
        if (user != null) {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            String tempValue;

            tempValue = user.getFirstName();
            if (TextUtilsFrame.isNotEmpty(tempValue)) {
                parameters.put(KEY_REFERRER_FIRST_NAME, tempValue);
            }
            tempValue = user.getLastName();
            if (TextUtilsFrame.isNotEmpty(tempValue)) {
                parameters.put(KEY_REFERRER_LAST_NAME, tempValue);
            }
            tempValue = user.getEmail();
            if (TextUtilsFrame.isNotEmpty(tempValue)) {
                parameters.put(KEY_REFERRER_EMAIL, tempValue);
            }
            parameters.put(KEY_REFERRER_UTM_SOURCE, KEY_REFERRER_UTM_SOURCE_CUSTOMER);
            parameters.put(KEY_REFERRER_UTM_CHANNEL, KEY_REFERRER_UTM_CHANNEL_ANDROID);
            parameters.put(KEY_REFERRER_UTM_CAMPAIGN, KEY_REFERRER_UTM_CAMPAIGN_PROGRAM);
            return OpenUriProvider.appendQueryParameters(ResourceHelper.getString(R.string.events_refer_socio_url), parameters);
        }
        return ResourceHelper.getString(R.string.events_refer_socio_url);
    }

    /**
     * Adds last_updated_at only for positive timestamps: 1700 becomes last_updated_at=1700, while
     * 0 leaves link without that parameter. The URL is built at subscription.
     */
    public static Single<String> getTimestampDifferenceUrl(String link, long lastUpdatedAt) {
        return Single.fromCallable(() -> {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            if (lastUpdatedAt > 0) {
                parameters.put(KEY_LAST_UPDATED_AT, String.valueOf(lastUpdatedAt));
            }
            return OpenUriProvider.appendQueryParameters(link, parameters);
        });
    }

    // 1: the item opens a target, 2: the item has no target
    public static <T extends InternalLinkItem> int getItemViewType(@Nullable T item) {
        int result = 2;
        if (item != null) {
            String targetType = item.getTargetType();
            // A "no_target" item never opens anything; "external" needs a non-empty URL; another
            // type, including a null one, needs a positive target id, so target id 0 gives 2 and
            // 14 gives 1.
            if ("no_target".equals(targetType)) {
                return 2;
            } else if ("external".equals(targetType)) {
                return TextUtilsFrame.isNotEmpty(item.getUrl()) ? 1 : 2;
            } else {
                return item.getTargetId() > 0 ? 1 : 2;
            }
        }
        return result;
    }

    /**
     * Sorts events in place by start time ascending, or by end time descending when
     * needOrderByEndTime is set, with each time converted using the event's own timezone before
     * comparison. A pair where either event lacks a location or a valid time compares as equal.
     * Returns the same list.
     */
    static ArrayList<Event> sortEventsByTime(boolean needOrderByEndTime, ArrayList<Event> events) throws Exception {
        Collections.sort(events, (event1, event2) -> {
            EventLocation eventDetail1 = event1.getEventLocation();
            EventLocation eventDetail2 = event2.getEventLocation();
            if ((eventDetail1 != null && eventDetail2 != null)) {
                Long time1, time2;
                if (needOrderByEndTime) {
                    time1 = eventDetail1.getEndTime();
                    time2 = eventDetail2.getEndTime();
                } else {
                    time1 = eventDetail1.getStartTime();
                    time2 = eventDetail2.getStartTime();
                }
                if (NumberUtils.isValid(time1) && NumberUtils.isValid(time2)) {
                    Date date1 = DateHelper.getDateWithTimezone(time1, eventDetail1.getTimezone());
                    Date date2 = DateHelper.getDateWithTimezone(time2, eventDetail2.getTimezone());
                    if (needOrderByEndTime) {
                        return date2.compareTo(date1);
                    }
                    return date1.compareTo(date2);
                }
            }
            return 0;
        });
        return events;
    }

    static ArrayList<Event> sortCommunityByName(ArrayList<Event> events) throws Exception {
        Collections.sort(events, (event1, event2) -> event1.getName().compareTo(event2.getName()));
        return events;
    }

    /**
     * Sorts the given list in place, ascending; an empty list is returned as is.
     */
    static List<Long> sortItemIds(List<Long> itemIds) throws Exception {
        if (ListUtils.isNotEmpty(itemIds)) {
            Collections.sort(itemIds);
        }
        return itemIds;
    }

    /**
     * Both overloads return the list unchanged as an Iterable for flatMapIterable in the Rx chains
     * above.
     */
    static Iterable<Event> toIterable(ArrayList<Event> eventList) throws Exception {
        return eventList;
    }

    static Iterable<Event> toIterable(List<Event> eventList) throws Exception {
        return eventList;
    }

    /**
     * Parses the document's meta block into LastUpdatedAtMeta and, when present, stores its
     * timestamp for id and the range; storeTimestampForComponent skips values of zero or less.
     * Returns the document unchanged.
     */
    static <T extends ResourceIdentifier> CarbonArrayDocument<T> storeLastUpdatedTimestamp(CarbonArrayDocument<T> carbonArrayDocument, String id, long sinceTime, long untilTime) throws Exception {
        LastUpdatedAtMeta lastUpdatedAtMeta = MoshiHelper.getObjectFromJsonBuffer(carbonArrayDocument.getMeta(), LastUpdatedAtMeta.class);
        if (lastUpdatedAtMeta != null) {
            storeTimestampForComponent(lastUpdatedAtMeta.getLastUpdatedAt(), id, sinceTime, untilTime);
        }
        return carbonArrayDocument;
    }

    /**
     * Defaults to true while the flag has never been written.
     */
    public static boolean hasCommunity() {
        return PreferenceManager.getDefaultSharedPreferences(CarbonApp.getInstance()).getBoolean(KEY_HAS_COMMUNITY, true);
    }

    /**
     * apply writes to disk asynchronously, but hasCommunity sees the new value at once through the
     * in-memory preferences.
     */
    public static void setHasCommunity(boolean hasCommunity) {
        PreferenceManager.getDefaultSharedPreferences(CarbonApp.getInstance())
                .edit()
                .putBoolean(KEY_HAS_COMMUNITY, hasCommunity)
                .apply();
    }

    /**
     * Passes whether event is a community to the dialog builder; a null event counts as not a
     * community.
     */
    public static void showEventCodeDialog(Event event, EventCodeDialogFragment.JoinButtonListener joinButtonListener) {
        new EventCodeDialogFragment.Builder()
                .isCommunity(isEventCommunity(event))
                .joinButtonListener(joinButtonListener)
                .show();
    }

    /**
     * Offers three actions in order: update profile, request access, and a cancel action that only
     * logs. isCommunity switches only the message text.
     */
    public static void showInviteOnlyDialog(DialogManager dialogManager,
                                            boolean isCommunity,
                                            View.OnClickListener updateProfileListener,
                                            View.OnClickListener requestAccessListener) {
        int contentRes = isCommunity ? R.string.invite_only_dialog_message_with_community : R.string.invite_only_dialog_message;
        dialogManager.showDialogFragment(new AlertDialogFragment.Builder()
                .setTitle(ResourceHelper.getString(R.string.settings_confirm_your_action))
                .setMessage(ResourceHelper.getString(contentRes))
                .addAction(R.string.update_profile)
                .setOnClickListener(updateProfileListener)
                .build()
                .addAction(R.string.request_access)
                .setOnClickListener(requestAccessListener)
                .build()
                .addAction(R.string.cancel)
                .setTextColor(android.R.color.holo_red_light)
                .setOnClickListener(view -> Logger.log(TAG, "onClick() cancel called with: v = [" + view + "]"))
                .build());
    }

    /**
     * Shows a cancelable prompt with a text field marked as required; the entered text goes to
     * onEditTextInputPostListener, cancelling only logs, and isCommunity switches the message
     * text.
     */
    public static void showRequestAccessDialog(DialogManager dialogManager, boolean isCommunity, ActionItem.OnEditTextInputPostListener onEditTextInputPostListener) {
        int contentRes = isCommunity ? R.string.request_access_message_with_community : R.string.request_access_message;
        dialogManager.showDialog(new AlertDialogBuilder()
                .setTitle(R.string.request_access_title)
                .setMessage(contentRes)
                .setHasEditText(true)
                .setCancelable(true)
                .setEditTextRequired(true)
                .setPositiveText(R.string.ok)
                .setInputType(32)
                .setOnEditTextInputPostListener(onEditTextInputPostListener)
                .setCancelListener((dialog, which) -> Logger.log(TAG, "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]")));
    }
}
