/*
 * Reads, converts and stores the current user's connections. Server records are converted, marked
 * with whether a meeting joins the same two users, and can be sorted newest first. loadConnection
 * then derives friend and pending flags from the status and writes the connection in one Realm
 * transaction, optionally onto the other user's stored User and attendees, before optionally
 * posting an update event. The storing methods need a current user in the session, which tells
 * them which side of a connection is the other user.
 */
package com.zalviren.carbon.provider.helper;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.ConnectionJsonApi;
import com.zalviren.carbon.model.event.UpdateConnectionEvent;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionHelper {

    private static final String ACCEPTED = "accepted";
    private static final String PENDING = "pending";

    // region reads
    public static RealmResults<Connection> getConnectionListFromRealm(Realm realm, long userId) {
        // Matches connections where the user is on either side, source or target.
        return realm.where(Connection.class)
                .beginGroup()
                .equalTo("sourceId", userId)
                .or()
                .equalTo("targetId", userId)
                .endGroup()
                .findAll();
    }

    @Nullable
    public static Connection getConnectionByUserId(Realm realm, long userId) {
        RealmResults<Connection> connections = getConnectionListFromRealm(realm, userId);
        // Only the first match is returned, and no match gives null.
        return connections.isEmpty() ? null : RealmInteractorImpl.copyObjectProperties(realm, connections.get(0));
    }

    @Nullable
    public static Connection getConnectionByUser(Realm realm, @Nullable User user) {
        return user != null ? getConnectionByUserId(realm, user.getId()) : null;
    }

    public static RealmResults<Connection> getAllConnectionExchangeList(Realm realm) {
        return realm.where(Connection.class).equalTo("status", ACCEPTED).findAll();
    }

    public static RealmResults<Meeting> getAllConnectionMeetingList(Realm realm) {
        return realm.where(Meeting.class).findAll();
    }
    // endregion

    // region conversion
    public static List<Connection> convertConnectionList(List<ConnectionJsonApi> connectionJsonApis, @Nullable List<Meeting> meetings) {
        List<Connection> connections = new ArrayList<>();
        for (ConnectionJsonApi jsonApi : connectionJsonApis) {
            Connection connection = Connection.fromConnectionJsonApi(jsonApi);
            // Records that convert to null are skipped.
            if (connection == null) continue;
            // Without a meeting list, the converted hasMeeting value is left as it is.
            if (meetings != null) connection.setHasMeeting(hasMeeting(connection, meetings));
            connections.add(connection);
        }
        return connections;
    }

    private static boolean hasMeeting(Connection connection, List<Meeting> meetings) {
        for (Meeting meeting : meetings) {
            // Direction does not matter: a meeting 3→5 matches a connection 5→3 as well as one
            // 3→5.
            if ((meeting.getSourceId() == connection.getSourceId() && meeting.getTargetId() == connection.getTargetId())
                    || (meeting.getSourceId() == connection.getTargetId() && meeting.getTargetId() == connection.getSourceId())) {
                return true;
            }
        }
        return false;
    }

    public static Single<List<Connection>> sortConnectionListAsync(List<Connection> connections) {
        return Single.fromCallable(() -> {
            List<Connection> sorted = new ArrayList<>(connections);
            // The arguments are swapped so a larger connectedAt comes first, putting the newest
            // connection at the top.
            Collections.sort(sorted, (c1, c2) -> Long.compare(c2.getConnectedAt(), c1.getConnectedAt()));
            return sorted;
        });
    }
    // endregion

    // region storing

    /**
     * Sets the friend and pending flags from the status and stores the connection.
     *
     * @param updateAttendee   the other user's attendees take the connection
     * @param updateUser       the other user's stored user takes the connection
     * @param keepLocalMeeting the stored meeting flag is kept (a single connection comes without
     *                         meetings)
     * @param postEvent        an UpdateConnectionEvent goes out on the bus
     */
    public static Connection loadConnection(Connection connection, boolean updateAttendee, boolean updateUser,
                                            boolean keepLocalMeeting, boolean postEvent) {
        if (connection == null) return null;
        long myId = SessionManager.getCurrentUser().getId();
        // The flags are set before the transaction so the stored copy carries them; any status
        // other than accepted or pending leaves both false.
        connection.setFriend(ACCEPTED.equals(connection.getStatus()));
        connection.setPending(PENDING.equals(connection.getStatus()));
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // With my id 3, a connection 3→5 or 5→3 gives 5.
                long otherId = connection.getSourceId() == myId ? connection.getTargetId() : connection.getSourceId();
                if (keepLocalMeeting) {
                    // The stored row is read before copyToRealmOrUpdate overwrites it, so its
                    // meeting flag survives an update that brings none.
                    Connection local = r.where(Connection.class).equalTo("id", connection.getId()).findFirst();
                    if (local != null) connection.setHasMeeting(local.hasMeeting());
                }
                Connection stored = r.copyToRealmOrUpdate(connection);
                if (updateUser) {
                    User user = r.where(User.class).equalTo("id", otherId).findFirst();
                    // The User is linked to the object returned by copyToRealmOrUpdate, so the
                    // link points at the stored connection.
                    if (user != null) user.setConnection(stored);
                }
                if (updateAttendee) updateAttendee(r, connection);
            });
        }
        // The event is posted after the Realm is closed and carries the argument instance, not the
        // stored one.
        if (postEvent) BasePresenterImpl.getEventBusManager().post(new UpdateConnectionEvent(connection));
        return connection;
    }

    public static List<Connection> loadConnectionList(List<Connection> connections, boolean updateAttendee, boolean updateUser,
                                                      boolean keepLocalMeeting, boolean postEvent) {
        List<Connection> loaded = new ArrayList<>();
        for (Connection connection : connections) {
            // Each connection gets its own transaction and, with postEvent, its own event; a null
            // entry gives a null entry.
            loaded.add(loadConnection(connection, updateAttendee, updateUser, keepLocalMeeting, postEvent));
        }
        return loaded;
    }

    /**
     * Runs inside the caller's transaction: every attendee of the other user takes the
     * connection's flags.
     */
    public static void updateAttendee(Realm realm, Connection connection) {
        long myId = SessionManager.getCurrentUser().getId();
        long otherId = connection.getSourceId() == myId ? connection.getTargetId() : connection.getSourceId();
        RealmResults<Attendee> attendees = realm.where(Attendee.class).equalTo("user.id", otherId).findAll();
        for (Attendee attendee : attendees) {
            attendee.setFriend(connection.isFriend());
            attendee.setPending(connection.isPending());
        }
    }
    // endregion
}
