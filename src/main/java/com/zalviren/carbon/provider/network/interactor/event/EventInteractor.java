package com.zalviren.carbon.provider.network.interactor.event;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.QrItem;
import com.zalviren.carbon.model.entity.Question;
import com.zalviren.carbon.model.entity.QuestionAndAnswer;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.realm.RealmFeaturedEvents;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.model.response.PollAnswersResponse;
import com.zalviren.carbon.model.response.PollListResponse;
import com.zalviren.carbon.model.response.PollResponse;
import com.zalviren.carbon.model.response.VideoRoomListResponse;
import com.zalviren.carbon.model.response.VideoRoomResponse;
import com.zalviren.carbon.model.response.WatcherResponse;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Interactor for interacting with event-wise and event's component-wise data of the application.
 */
public interface EventInteractor {

    /**
     * Check hard-refresh status for the given event.
     *
     * @param eventId        ID of the event.
     * @param progressSetter Callback for receiving progress status of the task.
     */
    Single<Boolean> checkHardRefresh(long eventId, OnAsyncSetter<EventProgress> progressSetter);

    /**
     * Check whether the updated version is available of the given event.
     *
     * @param eventId        ID of the event.
     * @param progressSetter Callback for receiving progress status of the task.
     */
    Single<Pair<Boolean, Event>> checkBadgeUpdate(long eventId, OnAsyncSetter<EventProgress> progressSetter);

    /**
     * Remove local data of given event
     *
     * @param eventId ID of the event.
     */
    Completable removeEventCompletely(long eventId);

    /**
     * Remove local data of given event
     *
     * @param eventId        ID of the event.
     * @param progressSetter Callback for receiving progress status of the task.
     */
    Completable removeEventCompletely(long eventId, OnAsyncSetter<EventProgress> progressSetter);

    /**
     * Load the local data of the event.
     *
     * @param eventId ID of the event.
     */
    Single<Event> loadEventCompletely(long eventId);

    /**
     * Load the local data of the event in the exist.
     *
     * @param eventId        ID of the event.
     * @param progressSetter Callback for receiving progress status of the task.
     */
    Single<Event> loadEventCompletely(long eventId, OnAsyncSetter<EventProgress> progressSetter);

    /**
     * Load the local data of the event in the exist.
     *
     * @param eventId        ID of the event.
     * @param refresh        Whether to replace the existing local data.
     * @param progressSetter Callback for receiving progress status of the task.
     */
    Single<Event> loadEventCompletely(long eventId, boolean refresh, OnAsyncSetter<EventProgress> progressSetter);

    /**
     * Get the event detail.
     *
     * @param eventId ID of the event.
     */
    Single<Event> getEventDetail(long eventId);

    /**
     * Fetch the overview data and parse it.
     */
    Single<Description> getEventOverview(Event event);

    /**
     * Get the event list in the exploring section.
     */
    Single<List<Event>> getEvents();

    /**
     * Get the event list in the exploring section.
     */
    Single<List<Event>> getEvents(boolean passed);

    /**
     * Get the featured items of the exploring section.
     */
    Single<List<Event>> getFeaturedEvents();

    /**
     * Search events in the exploring section.
     */
    Single<List<Event>> search(String query, String eventType, int page);

    /**
     * Search for the event with its access code.
     */
    Single<Event> searchWithAccessCode(String accessCode);

    /**
     * Join the specified event.
     */
    Single<User> joinEvent(Event event, String inviter);

    /**
     * Get the event list in the my events section.
     */
    Single<List<Event>> getMyEvents();

    /**
     * Subscribe to the given event's updates.
     */
    Completable subscribeToEvent(long eventId);

    /**
     * Unsubscribe from the given event's updates.
     */
    Completable unsubscribeFromEvent(long eventId);

    /**
     * Get the component of the given event.
     *
     * @param eventId   ID of the event.
     * @param componentId Unique ID of the component.
     */
    Single<Component> getComponent(long eventId, long componentId);

    /**
     * Get the event-dependent database reference.
     */
    DatabaseReference getDatabaseReferenceEventDependent();

    DatabaseReference getDatabaseReferenceEventDependent(@Nullable String... args);

    /**
     * Get the list of components of the given event.
     *
     * @param eventId ID of the event.
     */
    Single<List<Component>> getComponents(long eventId);

    /**
     * Get the list of announcements of the given event.
     *
     * @param eventId ID of the event.
     */
    Single<RealmResults<Announcement>> getEventAnnouncements(Realm realm, long eventId);

    /**
     * Variant with an explicit refresh flag. Like every RealmResults here, the result stays tied
     * to the given realm: read it on that realm's thread and only while the realm is open.
     */
    Single<RealmResults<Announcement>> getEventAnnouncements(Realm realm, long eventId, boolean refresh);

    /**
     * Get the list of attendees of the given event.
     *
     * @param eventId ID of the event.
     */
    Single<RealmResults<Attendee>> getEventAttendees(Realm realm, long eventId);

    /**
     * The checkedIn flag selects which attendees are wanted. The results belong to the passed
     * realm, and the caller keeps ownership of that realm.
     */
    Single<RealmResults<Attendee>> getEventAttendees(Realm realm, long eventId, boolean checkedIn);

    /**
     * Returns a RealmQuery instead of results, so the caller can add conditions before running it.
     * The query is bound to the realm's thread like the results are.
     */
    Single<RealmQuery<Attendee>> getEventAttendeesQuery(Realm realm, long eventId);

    Single<RealmQuery<Attendee>> getEventAttendeesQuery(Realm realm, long eventId, boolean checkedIn);

    /**
     * Get the list events
     *
     * @param realm realm mStorage Handler
     */
    Single<RealmResults<Event>> getCommunityList(Realm realm);

    /**
     * Current and upcoming events are split from past events, which getPastEventList returns. Both
     * read from the realm the caller passes in.
     */
    Single<RealmResults<Event>> getCurrentAndUpcomingEventList(Realm realm);

    Single<RealmResults<Event>> getPastEventList(Realm realm);

    /**
     * Get the list of items of the given event.
     *
     * @param eventId ID of the event.
     * @param componentId ID of the component.
     */
    Single<RealmResults<Item>> getEventItems(Realm realm, long eventId, int componentId);

    /**
     * componentId is an int here but a long in most other methods. Ids above Integer.MAX_VALUE
     * cannot be passed through this overload.
     */
    Single<RealmResults<Item>> getEventItems(Realm realm, long eventId, int componentId, boolean fetch);

    /**
     * Get the list of sessions of the given event.
     *
     * @param eventId ID of the event.
     */
    Single<RealmResults<Session>> getEventSessions(Realm realm, long eventId);

    /**
     * The fetch flag is the only difference from the three-argument form. The results stay bound
     * to the passed realm.
     */
    Single<RealmResults<Session>> getEventSessions(Realm realm, long eventId, boolean fetch);

    /**
     * Check whether there is community with the given realm.
     *
     * @param realm realm mStorage Handler
     */
    Single<Boolean> hasCommunity(Realm realm);

    /**
     * Check whether there is current or upcoming event with the given realm.
     *
     * @param realm realm mStorage Handler
     */
    Single<Boolean> hasCurrentAndUpcomingEvent(Realm realm);

    /**
     * Check whether there is past event with the given realm.
     *
     * @param realm realm mStorage Handler
     */
    Single<Boolean> hasPastEvent(Realm realm);

    /**
     * Get the list of the event's badges assigned to the given realm.
     *
     * @param eventId ID of the event.
     */
    Single<RealmResults<Badge>> getEventBadges(Realm realm, long eventId);

    /**
     * Get the list of the featured events.
     */
    Single<RealmResults<RealmFeaturedEvents>> getFeaturedEvents(Realm realm);

    /**
     * Get the list of the my events.
     */
    Single<RealmResults<RealmMyEvents>> getMyEvents(Realm realm);

    /**
     * Get app version
     */
    Single<String> checkAppVersion();

    /**
     * Get the refer identifier.
     */
    Single<String> getReferIdentifier();

    /* Component Data */

    Single<List<Announcement>> getAnnouncements(long eventId, long componentId);

    /**
     * componentObjectId names one object inside the component, as opposed to componentId, which
     * names the component itself.
     */
    Single<Announcement> getAnnouncement(long eventId, long componentId, long componentObjectId);

    Single<List<Region>> getRegions(long eventId, long componentId);

    Single<Region> getRegion(long eventId, long componentId, long componentObjectId);

    Single<Attendee> getAttendee(long eventId, long componentId);

    Single<Attendee> getMyAttendee(long eventId, long componentId);

    /**
     * Takes a Set, so duplicate ids collapse before the call. An empty set is accepted by the
     * signature.
     */
    Single<List<Item>> fetchItemList(long eventId, Set<Long> idList);

    Single<List<Item>> getItemsDifference(long eventId, long componentId);

    Single<List<Item>> getItems(long eventId, long componentId);

    Single<Item> getItem(long eventId, long componentId, long componentObjectId);

    Single<List<Session>> fetchSessionList(long eventId, Set<Long> idList);

    Single<List<Session>> getSessionsDifference(long eventId, long componentId);

    Single<List<Session>> getSessions(long eventId, long componentId);

    Single<Session> getSession(long eventId, long componentId, long componentObjectId);

    /**
     * userId and parentId are nullable in all the Q&A and poll reads below. Null is a legal
     * argument here, not a missing value to reject.
     */
    Single<List<Question>> getWaitingQaList(long eventId, long componentId, @Nullable Long userId, @Nullable Long parentId);

    Single<PaginationHolder<List<Question>>> getQaList(long eventId, long componentId, @Nullable Long userId, @Nullable Long parentId);

    Single<PaginationHolder<List<Question>>> getQaList(long eventId, long componentId, @Nullable Long userId, @Nullable Long parentId, String queryString);

    /**
     * Returns an array even though a single questionId is given. Callers should not assume it has
     * exactly one element.
     */
    Single<Question[]> getQaQuestion(long eventId, long componentId, @Nullable Long userId, @Nullable Long parentId, long questionId);

    Single<QuestionAndAnswer[]> getQaItem(long eventId, long componentId, @Nullable Long userId, @Nullable Long parentId);

    Single<Question> askQuestion(String question, boolean isAnonymous, long eventId, long componentId, @Nullable Long userId, @Nullable Long parentId);

    Completable handleSessionReminders();

    /**
     * Takes a boxed Long, while the overload below takes a primitive long. Passing a null Long to
     * the primitive overload throws NullPointerException on unboxing.
     */
    Completable handleSessionReminders(Realm realm, Long id);

    Completable handleSessionReminders(long id);

    Completable handleSessionReminders(Realm realm);

    Single<PollListResponse> getPollList(long eventId, long componentId, @Nullable Long userId, @Nullable Long parentId);

    Single<PollResponse> getPoll(long eventId, long componentId, @Nullable Long userId, @Nullable Long parentId, long componentObjectId);

    Single<PollResponse> submitPollAnswer(long eventId, long componentId, Long userId, Long parentId, Long pollId, Long answerId);

    Single<VideoRoomListResponse> getVideoRoomList(long eventId, long componentId);

    Single<VideoRoomResponse> getVideoRoom(long eventId, long componentId, long componentObjectId);

    Single<String> getRoomId(String roomName, String base);

    /**
     * Same name and first two parameter types as the refresh overload above. This one has no
     * progress callback and its boolean is named updateNeeded, so the argument count decides which
     * method runs.
     */
    Single<Event> loadEventCompletely(long eventId, boolean updateNeeded);

    Single<LiveStream> getLiveStream(long eventId, long componentId);

    Completable sendAppReview(boolean anonymous, String comment);

    /**
     * rating and comment are both Strings, so swapping them still compiles. The overload at the
     * next sendAppReview with a componentId also orders eventId before the strings.
     */
    Completable sendAppReview(boolean anonymous, String rating, String comment, long eventId);

    /**
     * The query is the first argument here but the last in the refresh overload. Both take a
     * String, so mixing up the order is not caught by the compiler.
     */
    Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(String query, long eventId, long componentId);

    Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean refresh, long eventId, long componentId, String query);

    /**
     * checkedBadge may be null. page is an int, so the caller picks the page number explicitly.
     */
    Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean filterOn, long eventId, long componentId, String query, boolean inCheckIn, @Nullable List<Badge> checkedBadge, int page);

    /**
     * Returns an ArrayList, not RealmResults, so the result is not tied to the realm's thread the
     * way the live results are.
     */
    Single<ArrayList<Attendee>> getHolderAttendeesCopy(Realm realm, int page, long componentId);

    Single<ArrayList<Attendee>> getHolderAttendeesCopy(Realm realm, int page, long eventId, long componentId);

    Single<PollAnswersResponse> getPollAnswers(long pollId, long eventId, @Nullable Long userId, @Nullable Long parentId);

    Completable contactPlanner(long organizerId, String subject);

    Completable checkHasCommunity();

    Completable sendAppReview(boolean anonymous, long eventId, String rating, String comment, long componentId);

    Completable removeComponentMembers(long objIdToRemove);

    Completable removeComponentWithItsMembers(long componentId);

    Single<WatcherResponse> sendStreamWatcher(String streamId, long eventId);

    Single<ArrayList<Attendee>> getComponentAttendeesCopy(long componentId);

    Single<RealmResults<Announcement>> getComponentAnnouncements(Realm realm, long componentId);

    Single<RealmResults<Region>> getComponentRegions(Realm realm, long componentId);

    Single<List<Map>> getMaps(long eventId, long componentId);

    Single<List<Map>> getComponentMaps(Realm realm, long componentId);

    Single<Map> getMap(long eventId, long componentId, long objId);

    Single<RealmResults<Track>> getComponentTracks(Realm realm, long componentId);

    Single<RealmResults<Session>> getComponentSessions(Realm realm, long componentId);

    Single<RealmResults<Attendee>> getComponentAttendees(Realm realm, long componentId);

    /**
     * Returns a RealmQuery directly rather than wrapped in a Single, so it is built at once on the
     * caller's thread, which must be the realm's thread.
     */
    RealmQuery<Component> getComponentsQuery(Realm realm, long eventId);

    RealmQuery<Component> getComponentsQuery(Realm realm, long eventId, boolean includeFilterableOnly);

    Single<RealmResults<Component>> getComponents(Realm realm, long eventId);

    Single<ArrayList<Session>> getComponentSessionsCopy(long componentId);

    Single<RealmResults<Item>> getComponentItems(Realm realm, long componentId);

    Single<List<Track>> getTracks(long eventId, long componentId);

    Single<Track> getTrack(long eventId, long componentId, long objectId);

    Single<WebItem> getWebItem(long eventId, long componentId);

    Completable getUserSpecificSessionExchangeList(long eventId, long userId);

    Single<RealmResults<Post>> getComponentPosts(Realm realm, long componentId);

    /**
     * componentId is an int in this overload but a long in the neighbouring overloads. An eventId
     * and a userId narrow the posts further.
     */
    Single<RealmResults<Post>> getComponentPosts(Realm realm, long eventId, int componentId, long userId);

    /**
     * limit caps how many posts come back. The other getComponentPosts overloads take no limit.
     */
    Single<RealmResults<Post>> getComponentPosts(Realm realm, long componentId, int limit);

    Single<RealmResults<SocialAccount>> getComponentSocialAccountList(Realm realm, long componentId);

    Single<List<SocialAccount>> getSocialAccounts(long eventId, long componentId);

    Single<SocialAccount> getSocialAccount(long eventId, long componentId, long objectId);

    Single<PaginationHolder<List<Post>>> getPostList(String searchQuery, long eventId, long componentId);

    Single<Post> getPost(long eventId, long componentId, long objId);

    Single<QrItem> getQrItem(long eventId, long componentId);

    Single<RealmResults<LiveStream>> getComponentLiveStreamList(Realm realm, long componentId);

    Single<RealmResults<WebItem>> getComponentWebItems(Realm realm, long componentId);
}
