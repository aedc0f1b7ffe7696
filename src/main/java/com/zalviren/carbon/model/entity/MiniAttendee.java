/*
 * Realm entity for a compact attendee record tied to a parent through parentType and parentId, and
 * optionally to a component. fromJsonApi turns each JSON:API attendee into one MiniAttendee and
 * converts its nested user with User.fromJsonApi. It also appends that user to the caller's list
 * when one is given, so a single pass yields both attendees and users.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.MiniAttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MiniUserJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class MiniAttendee extends RealmObject implements AttendeeItem {

    @PrimaryKey
    private long id;

    @SerializedName("attendee_id")
    private long attendeeId;

    @SerializedName("user_id")
    private long userId;

    @SerializedName("parent_type")
    private String parentType;

    @SerializedName("parent_id")
    private long parentId;

    @SerializedName("component_id")
    private long componentId;

    private User user;

    public MiniAttendee() {
    }

    /**
     * attendeeId is set to the same value as id, which fromJsonApi also does.
     */
    public MiniAttendee(long id, long userId, String parentType, long parentId, long componentId, User user) {
        this.id = id;
        this.attendeeId = id;
        this.userId = userId;
        this.parentType = parentType;
        this.parentId = parentId;
        this.componentId = componentId;
        this.user = user;
    }

    public static List<MiniAttendee> fromJsonApi(List<MiniAttendeeJsonApi> jsonApis, String parentType, List<User> users, long parentId) {
        // Uses 0 as the componentId.
        return fromJsonApi(jsonApis, parentType, users, parentId, 0L);
    }

    public static List<MiniAttendee> fromJsonApi(List<MiniAttendeeJsonApi> jsonApis, String parentType, List<User> users, long parentId, long componentId) {
        List<MiniAttendee> list = new ArrayList<>();
        if (jsonApis != null) {
            for (MiniAttendeeJsonApi jsonApi : jsonApis) {
                MiniAttendee miniAttendee = new MiniAttendee();
                miniAttendee.id = Long.parseLong(jsonApi.getId());
                miniAttendee.attendeeId = miniAttendee.id;
                miniAttendee.parentType = parentType;
                miniAttendee.parentId = parentId;
                miniAttendee.componentId = componentId;
                MiniUserJsonApi userJsonApi = jsonApi.getMiniUserJsonApi();
                // Without a nested user, user stays null and userId stays 0.
                if (userJsonApi != null) {
                    User user = User.fromJsonApi(userJsonApi);
                    miniAttendee.user = user;
                    miniAttendee.userId = user.getId();
                    // users is an output list this method appends to; passing null skips
                    // collecting users.
                    if (users != null) users.add(user);
                }
                list.add(miniAttendee);
            }
        }
        return list;
    }

    /**
     * Mini attendees are never reported as banned.
     */
    @Override
    public boolean isBanned() {
        return false;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public long getComponentId() {
        return componentId;
    }

    public User getUser() {
        return user;
    }
}
