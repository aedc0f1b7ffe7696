/*
 * Realm row holding a list of Event objects under an int primary key.
 */
package com.zalviren.carbon.model.realm;

import com.zalviren.carbon.model.entity.Event;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class RealmMyEvents extends RealmObject {

    @PrimaryKey
    private int id;

    private RealmList<Event> events;

    public RealmMyEvents() {
    }

    /**
     * Copies the given events into a fresh RealmList; id is never set and stays 0.
     */
    public RealmMyEvents(List<Event> events) {
        this.events = new RealmList<>();
        this.events.addAll(events);
    }

    public RealmList<Event> getEvents() {
        return events;
    }
}
