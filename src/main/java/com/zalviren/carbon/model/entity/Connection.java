/*
 * Realm-stored link between two users with a status, a connection time, a note, bookmark and
 * meeting flags and the linked user's profile; it is search item type 4. fromConnectionJsonApi
 * converts the JSON:API form, and fromUser wraps a bare user. isFriend and isPending are @Ignore,
 * so they live only in memory and read back as false from Realm.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.jsonapi.ConnectionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.UserJsonApi;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Connection extends RealmObject implements GlobalSearchItem {

    @PrimaryKey
    private long id;

    @SerializedName("source_id")
    private long sourceId;

    @SerializedName("target_id")
    private long targetId;

    private String status;

    @SerializedName("connected_at")
    private long connectedAt;

    private String note;

    @SerializedName("is_bookmarked")
    private boolean isBookmarked;

    @SerializedName("has_meeting")
    private boolean hasMeeting;

    /**
     * RealmInteractorImpl reads the SkipDelete marker, and its handling of this field is defined
     * there.
     */
    @RealmInteractorImpl.SkipDelete
    private User user;

    @Ignore
    private boolean isFriend;

    @Ignore
    private boolean isPending;

    /**
     * A row for a user without the connection's state, e.g. a conversation's member.
     */
    public static Connection fromUser(User user) {
        // Only user is set. id stays 0, and status, times and flags keep their defaults.
        Connection connection = new Connection();
        connection.user = user;
        return connection;
    }

    public static Connection fromConnectionJsonApi(ConnectionJsonApi jsonApi) {
        // Null gives null, and a non-numeric id throws NumberFormatException.
        if (jsonApi == null) return null;
        Connection connection = new Connection();
        connection.id = Long.parseLong(jsonApi.getId());
        connection.sourceId = jsonApi.getSourceId();
        connection.targetId = jsonApi.getTargetId();
        connection.status = jsonApi.getStatus();
        connection.connectedAt = jsonApi.getConnectedAt();
        connection.note = jsonApi.getNote();
        // hasMeeting is not copied here and stays false until setHasMeeting is called.
        connection.isBookmarked = jsonApi.isBookmarked();
        UserJsonApi userJsonApi = jsonApi.getUserJsonApi();
        connection.user = userJsonApi != null ? User.fromJsonApi(userJsonApi) : null;
        return connection;
    }

    public boolean hasMeeting() {
        return hasMeeting;
    }

    public void setHasMeeting(boolean hasMeeting) {
        this.hasMeeting = hasMeeting;
    }

    public boolean hasNote() {
        // An empty note counts as no note, so both "" and null give false.
        return note != null && !note.isEmpty();
    }

    @Override
    public int getSearchItemType() {
        return 4;
    }

    public long getId() {
        return id;
    }

    public long getSourceId() {
        return sourceId;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getStatus() {
        return status;
    }

    public long getConnectedAt() {
        return connectedAt;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public User getUser() {
        return user;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean Friend) {
        this.isFriend = Friend;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean Pending) {
        this.isPending = Pending;
    }
}
