package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class VideoRoomParticipant extends RealmObject {

    @SerializedName("user_id")
    private long userId;

    @SerializedName("picture_url")
    private String pictureUrl;

    private User user;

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
