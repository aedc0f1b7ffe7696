/*
 * Read-only participant of a video room, stored in Realm and filled from JSON. It carries a user
 * id, a picture and an embedded User, and as an AttendeeItem it always reports itself as not
 * banned.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class VideoRoomParticipant extends RealmObject implements AttendeeItem {

    @PrimaryKey
    private long id;

    @SerializedName("user_id")
    private long userId;

    @SerializedName("picture_url")
    private String pictureUrl;

    private User user;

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

    public String getPictureUrl() {
        return pictureUrl;
    }

    public User getUser() {
        return user;
    }
}
