/*
 * Realm-stored event badge built from its JSON:API form, with a count that exists only in memory.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.BadgeJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Badge extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("event_id")
    private long eventId;

    private String name;

    @SerializedName("is_no_track")
    private boolean isNoTrack;

    @Ignore
    private int count;

    public static Badge fromJsonApi(BadgeJsonApi jsonApi) {
        Badge badge = new Badge();
        // jsonApi must not be null here. A non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        badge.id = Long.parseLong(jsonApi.getId());
        badge.eventId = jsonApi.getEventId();
        badge.name = jsonApi.getName();
        badge.isNoTrack = jsonApi.isNoTrack();
        return badge;
    }

    public long getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public boolean isNoTrack() {
        return isNoTrack;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
