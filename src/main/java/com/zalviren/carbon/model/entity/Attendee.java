/*
 * Realm-stored attendee of an event that links a user, that user's badges and an optional
 * connection, with local friend, pending and source flags kept next to the server fields.
 * fromJsonApi builds an attendee from its JSON:API form, turning the string id into a long and
 * converting the nested user and badges into Realm models. It serves as search item type 3 and
 * feed item type 2, and two attendees are equal when their ids match.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.base.WhatsUpItem;
import com.zalviren.carbon.model.entity.jsonapi.AttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.BadgeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.UserJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Attendee extends RealmObject implements AttendeeItem, GlobalSearchItem, WhatsUpItem {

    @PrimaryKey
    private long id;

    @SerializedName("event_id")
    private long eventId;

    @SerializedName("component_id")
    private long componentId;

    @SerializedName("user_id")
    private long userId;

    private User user;

    @SerializedName("is_banned")
    private boolean isBanned;

    /**
     * fromJsonApi leaves isFriend, isPending and isSourceMyself false; they are set afterwards
     * through their setters.
     */
    private boolean isFriend;

    private boolean isPending;

    private boolean isSourceMyself;

    private Connection connection;

    private RealmList<Badge> badges;

    @Ignore
    private int listItemType;

    public Attendee() {
    }

    public Attendee(long id) {
        this.id = id;
    }

    public static Attendee fromJsonApi(AttendeeJsonApi jsonApi) {
        // Null input gives null, and the list overload drops such entries.
        if (jsonApi == null) return null;
        // A non-numeric id makes Long.parseLong throw NumberFormatException, which reaches the
        // caller.
        Attendee attendee = new Attendee(Long.parseLong(jsonApi.getId()));
        attendee.eventId = jsonApi.getEventId();
        attendee.componentId = jsonApi.getComponentId();
        attendee.isBanned = jsonApi.isBanned();
        UserJsonApi userJsonApi = jsonApi.getUserJsonApi();
        attendee.user = userJsonApi != null ? User.fromJsonApi(userJsonApi) : null;
        // When there is no nested user, userId falls back to 0.
        attendee.userId = attendee.user != null ? attendee.user.getId() : 0L;
        attendee.badges = new RealmList<>();
        // getBadgeJsonApis must return a list here. An empty list leaves badges as an empty
        // RealmList rather than null.
        for (BadgeJsonApi badgeJsonApi : jsonApi.getBadgeJsonApis()) {
            attendee.badges.add(Badge.fromJsonApi(badgeJsonApi));
        }
        return attendee;
    }

    /**
     * Null input gives an empty list, and null results are skipped, so three entries with one null
     * yield two attendees.
     */
    public static List<Attendee> fromJsonApi(List<AttendeeJsonApi> jsonApis) {
        List<Attendee> list = new ArrayList<>();
        if (jsonApis != null) {
            for (AttendeeJsonApi jsonApi : jsonApis) {
                Attendee attendee = fromJsonApi(jsonApi);
                if (attendee != null) list.add(attendee);
            }
        }
        return list;
    }

    /**
     * Detached copy read from the default Realm, or null if no component has this id.
     */
    public Component getComponent() {
        return Component.getComponent(componentId);
    }

    /**
     * Live result bound to the caller's Realm.
     */
    public Component getComponent(Realm realm) {
        return realm.where(Component.class).equalTo("id", componentId).findFirst();
    }

    public Event getEvent() {
        // Goes through Component.getEvent, which returns a detached copy of the event with this
        // eventId, or null.
        return Component.getEvent(eventId);
    }

    @Override
    public int getSearchItemType() {
        return 3;
    }

    @Override
    public int getWhatsUpType() {
        return 2;
    }

    public long getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public long getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isBanned() {
        return isBanned;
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

    public boolean isSourceMyself() {
        return isSourceMyself;
    }

    public void setSourceMyself(boolean sourceMyself) {
        this.isSourceMyself = sourceMyself;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public RealmList<Badge> getBadges() {
        return badges;
    }

    public void setBadges(RealmList<Badge> badges) {
        this.badges = badges;
    }

    public int getListItemType() {
        return listItemType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setListItemType(int listItemType) {
        this.listItemType = listItemType;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared. hashCode hashes the same id, so sets and maps keep one entry
        // per attendee id even if the other fields differ.
        return o instanceof Attendee && ((Attendee) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
