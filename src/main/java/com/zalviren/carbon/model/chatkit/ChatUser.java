/*
 * Chat participant model read and written by Gson, with its snake_case JSON keys bound through
 * SerializedName.
 */
package com.zalviren.carbon.model.chatkit;

import com.zalviren.carbon.model.chatkit.entity.Image;

import com.google.gson.annotations.SerializedName;

public class ChatUser {

    /**
     * The string id has no SerializedName, so Gson matches it to the JSON key id.
     */
    private String id;

    /**
     * Numeric id for the same participant, read from primary_id, kept beside the string id.
     */
    @SerializedName("primary_id")
    private long primaryId;

    @SerializedName("is_online")
    private boolean isOnline;

    private String name;

    private Image avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrimaryId(long primaryId) {
        this.primaryId = primaryId;
    }

    public long getPrimaryId() {
        return primaryId;
    }

    public void setOnline(boolean Online) {
        this.isOnline = Online;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(Image avatar) {
        this.avatar = avatar;
    }
}
