/*
 * Reads attendees and mini attendees from Realm, merges my stored connection state into attendees,
 * and turns an attendee list into a name-sorted list with initial headers. Lookups either use the
 * caller's Realm or open the default one and close it with try-with-resources. Each call of
 * SessionManager.getCurrentUser().getId() throws when no user is returned. The sort order is
 * stored per component in SharedPreferences.
 */
package com.zalviren.carbon.provider.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.event.UpdateAttendeeEvent;
import com.zalviren.carbon.model.types.ComponentType;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.HomeActivity;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.ResourceHelper;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AttendeeHelper {

    private static final String PREFERENCES = "attendee_order";
    /**
     * 2 matches neither name order, so unsaved components are filtered but neither sorted nor
     * given headers.
     */
    private static final int DEFAULT_ORDER_TYPE = 2;
    private static final int ORDER_FIRST_NAME = 0;
    private static final int ORDER_LAST_NAME = 1;
    private static final int LIST_ITEM_HEADER = 1;
    /**
     * prepareEventMiniAttendee stores PARENT_EVENT, prepareLikerAttendee PARENT_POST.
     */
    private static final String PARENT_EVENT = "event";
    private static final String PARENT_POST = "post";

    // region attendees
    @Nullable
    public static Attendee getAttendee(Realm realm, long attendeeId) {
        // Runs on the caller's Realm, which the caller keeps open and closes.
        return RealmInteractorImpl.getAndCopyFromRealmById(realm, Attendee.class, attendeeId);
    }

    @Nullable
    public static Attendee getAttendee(long attendeeId) {
        // This Realm exists only for the lookup and is closed even when it throws.
        try (Realm realm = Realm.getDefaultInstance()) {
            return getAttendee(realm, attendeeId);
        }
    }

    @Nullable
    public static Attendee getEventAttendee(Realm realm, long eventId, long userId) {
        // findFirst gives null when the user has no attendee in this event.
        Attendee attendee = realm.where(Attendee.class).equalTo("eventId", eventId).equalTo("user.id", userId).findFirst();
        return RealmInteractorImpl.copyObjectProperties(realm, attendee);
    }

    @Nullable
    public static Attendee getEventAttendee(long eventId, long userId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return getEventAttendee(realm, eventId, userId);
        }
    }

    @Nullable
    public static Attendee getMyEventAttendee(Realm realm, long eventId) {
        return getEventAttendee(realm, eventId, SessionManager.getCurrentUser().getId());
    }

    @Nullable
    public static Attendee getMyEventAttendee(long eventId) {
        return getEventAttendee(eventId, SessionManager.getCurrentUser().getId());
    }

    /**
     * A stored attendee wins even with a null user; only when none is stored is the mini attendee
     * with that id tried. Each lookup opens its own Realm.
     */
    public static User getUserFromAttendeeId(long attendeeId) {
        Attendee attendee = getAttendee(attendeeId);
        if (attendee != null) return attendee.getUser();
        MiniAttendee miniAttendee = getMiniAttendee(attendeeId);
        return miniAttendee != null ? miniAttendee.getUser() : null;
    }

    @Nullable
    public static Component getAttendeeComponentOfEvent(long eventId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // findFirst gives null when the event has no component of the attendees type.
            Component component = realm.where(Component.class).equalTo("eventId", eventId)
                    .equalTo("typeId", ComponentType.ATTENDEES).findFirst();
            return RealmInteractorImpl.copyObjectProperties(realm, component);
        }
    }

    /**
     * The stored attendee, or the event's own copy fetched when none is stored.
     */
    public static Single<Attendee> getOrFetchAttendeeAsync(long eventId, long attendeeId) {
        // Runs at call time, not on subscription; a hit never asks the interactor.
        Attendee attendee = getAttendee(attendeeId);
        if (attendee != null) return Single.just(attendee);
        // A miss depends on HomeActivity's static controller component being set up.
        EventInteractor eventInteractor = HomeActivity.getHomeControllerComponent().eventInteractor();
        return eventInteractor.getAttendee(eventId, attendeeId);
    }

    /**
     * The friend, pending and connection state comes from my stored connection with the
     * attendee's user; my own attendee has none.
     */
    public static Attendee updateAttendeeFromRealm(Attendee attendee) {
        try (Realm realm = Realm.getDefaultInstance()) {
            updateAttendeeFromRealm(realm, attendee);
        }
        return attendee;
    }

    private static void updateAttendeeFromRealm(Realm realm, Attendee attendee) {
        // My own attendee gets a null connection, clearing all three flags.
        boolean mine = attendee.getUserId() == SessionManager.getCurrentUser().getId();
        setConnection(attendee, mine ? null : ConnectionHelper.getConnectionByUserId(realm, attendee.getUserId()));
    }

    private static void setConnection(Attendee attendee, @Nullable Connection connection) {
        // Status "accepted" sets friend, "pending" sets pending; any other status leaves both
        // false, but the connection is still stored.
        attendee.setFriend(connection != null && "accepted".equals(connection.getStatus()));
        attendee.setPending(connection != null && "pending".equals(connection.getStatus()));
        // True only when the connection's sourceId is my id.
        attendee.setSourceMyself(connection != null && connection.getSourceId() == SessionManager.getCurrentUser().getId());
        attendee.setConnection(connection);
        // The nested user, when present, gets the same connection.
        if (attendee.getUser() != null) attendee.getUser().setConnection(connection);
    }

    public static List<Attendee> updateAttendeeListFromRealm(List<Attendee> attendees) {
        // One Realm serves the loop; the same list comes back, changed in place.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (Attendee attendee : attendees) {
                updateAttendeeFromRealm(realm, attendee);
            }
        }
        return attendees;
    }

    /**
     * The user's attendees take my stored connection with the user (none: no friend and no
     * request any more). Runs inside a transaction of the given Realm.
     */
    public static boolean updateConnectionInteract(Realm realm, EventBusManager eventBusManager, long userId) {
        try {
            // Detached copies are posted only after the transaction commits, so subscribers never
            // get managed objects.
            List<Attendee> changed = new ArrayList<>();
            realm.executeTransaction(r -> {
                // Only the first stored connection is used; none clears the friend and pending
                // flags.
                RealmResults<Connection> connections = ConnectionHelper.getConnectionListFromRealm(r, userId);
                // Filters by user only, so that user's attendees in every stored event change at
                // once.
                RealmResults<Attendee> attendees = r.where(Attendee.class).equalTo("user.id", userId).findAll();
                for (Attendee attendee : attendees) {
                    setConnection(attendee, connections.isEmpty() ? null : connections.get(0));
                    changed.add(r.copyFromRealm(attendee));
                }
            });
            // Reached only after a commit; an exception inside the transaction makes Realm cancel
            // it and rethrow, skipping all posts.
            for (Attendee attendee : changed) {
                eventBusManager.post(new UpdateAttendeeEvent(attendee));
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
    // endregion

    // region mini attendees
    @Nullable
    public static MiniAttendee getMiniAttendee(Realm realm, long attendeeId) {
        return RealmInteractorImpl.getAndCopyFromRealmById(realm, MiniAttendee.class, attendeeId);
    }

    @Nullable
    public static MiniAttendee getMiniAttendee(long attendeeId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return getMiniAttendee(realm, attendeeId);
        }
    }

    public static ArrayList<MiniAttendee> getMiniAttendeeListFromRealm(Realm realm, String parentType, long parentId) {
        // E.g. PARENT_POST with a post id selects the entries prepareLikerAttendee builds.
        return RealmInteractorImpl.copyArrayListProperties(realm, realm.where(MiniAttendee.class)
                .equalTo("parentType", parentType).equalTo("parentId", parentId).findAll());
    }

    public static ArrayList<MiniAttendee> getMiniAttendeeList(String parentType, long parentId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return getMiniAttendeeListFromRealm(realm, parentType, parentId);
        }
    }

    public static RealmResults<MiniAttendee> getComponentMiniAttendeeListFromRealm(Realm realm, long componentId) {
        // Live RealmResults bound to the caller's Realm and thread; unusable once that Realm
        // closes.
        return realm.where(MiniAttendee.class).equalTo("componentId", componentId).findAll();
    }

    /**
     * My attendee of the event as a liker of the post; null when I have no attendee there.
     */
    @Nullable
    public static MiniAttendee prepareLikerAttendee(long eventId, long componentId, long postId, long userId) {
        // The attendee's id and user are reused; the post and component ids come from the
        // arguments.
        Attendee attendee = getEventAttendee(eventId, userId);
        if (attendee == null) return null;
        return new MiniAttendee(attendee.getId(), userId, PARENT_POST, postId, componentId, attendee.getUser());
    }

    /**
     * A stored user is attached; an unknown one is a placeholder.
     */
    public static MiniAttendee prepareEventMiniAttendee(long eventId, long attendeeId, long userId) {
        User user = UserHelper.getUser(userId);
        // An unstored user becomes User.getUnknownUser(userId), so the user is never null;
        // componentId is 0L.
        return new MiniAttendee(attendeeId, userId, PARENT_EVENT, eventId, 0L, user != null ? user : User.getUnknownUser(userId));
    }
    // endregion

    // region list order
    public static int getOrderType(long componentId) {
        // E.g. component 42 reads key "42" and yields 2 when nothing is saved.
        return getPreferences().getInt(String.valueOf(componentId), DEFAULT_ORDER_TYPE);
    }

    public static void setOrderType(int orderType, long componentId) {
        // apply() writes in the background, but getOrderType sees the new value at once.
        getPreferences().edit().putInt(String.valueOf(componentId), orderType).apply();
    }

    private static SharedPreferences getPreferences() {
        return ResourceHelper.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Sorted by first or last name, with a header row before each initial unless the list is in
     * header selection; any other order keeps the server's order without headers. Earlier header
     * rows are dropped, and so is my own attendee unless it should be there.
     */
    public static ArrayList<Attendee> getAttendeeListWithHeader(long componentId, List<Attendee> attendees, int orderType,
                                                                boolean isSearch, boolean shouldMyselfExist,
                                                                boolean isHeaderSelectionActive) {
        // Read up front, so a null current user throws even when shouldMyselfExist is true.
        long myId = SessionManager.getCurrentUser().getId();
        ArrayList<Attendee> list = new ArrayList<>();
        for (Attendee attendee : attendees) {
            // Dropping old headers lets this run on its own output without doubling them.
            if (attendee.getListItemType() == LIST_ITEM_HEADER) continue;
            if (!shouldMyselfExist && attendee.getUser() != null && attendee.getUser().getId() == myId) continue;
            list.add(attendee);
        }
        // E.g. order 2 returns here after filtering, still in input order.
        if (orderType != ORDER_FIRST_NAME && orderType != ORDER_LAST_NAME) return list;
        // Case-insensitive; a missing user or name sorts as "", ahead of all others.
        Comparator<Attendee> comparator = (a1, a2) -> getSortName(a1, orderType).compareToIgnoreCase(getSortName(a2, orderType));
        // Stable sort: equal names keep their input order.
        Collections.sort(list, comparator);
        if (isSearch || isHeaderSelectionActive) return list;
        ArrayList<Attendee> withHeaders = new ArrayList<>();
        String lastInitial = null;
        for (Attendee attendee : list) {
            String name = getSortName(attendee, orderType);
            // E.g. sorted names "", "Alex", "anna", "ben" give rows #, "", A, Alex, anna, B, ben.
            String initial = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
            if (!initial.equals(lastInitial)) {
                withHeaders.add(createHeader(initial));
                lastInitial = initial;
            }
            withHeaders.add(attendee);
        }
        return withHeaders;
    }

    private static String getSortName(Attendee attendee, int orderType) {
        User user = attendee.getUser();
        // Any type but ORDER_FIRST_NAME picks the last name; the caller passes only 0 or 1.
        String name = user == null ? null : orderType == ORDER_FIRST_NAME ? user.getFirstName() : user.getLastName();
        return name != null ? name : "";
    }

    /**
     * A header is a plain Attendee whose new user's first name is the initial.
     */
    private static Attendee createHeader(String initial) {
        Attendee header = new Attendee();
        User user = new User();
        user.setFirstName(initial);
        header.setUser(user);
        header.setListItemType(LIST_ITEM_HEADER);
        return header;
    }
    // endregion
}
