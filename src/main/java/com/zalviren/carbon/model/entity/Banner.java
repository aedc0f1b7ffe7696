/*
 * Realm-stored banner with an id, an event id and a name, exposed only through getters. eventId is
 * read from the JSON key event_id.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Banner extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("event_id")
    private long eventId;

    private String name;

    public long getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }
}
