/*
 * Realm row keyed by a string id that stores one timestamp.
 */
package com.zalviren.carbon.model.entity.realtime;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserBoard extends RealmObject {

    @PrimaryKey
    private String id;

    private long timestamp;

    /**
     * Empty constructor that Realm requires in order to create instances when reading.
     */
    public UserBoard() {
    }

    public UserBoard(String id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
