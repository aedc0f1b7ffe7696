/*
 * Realm record that stores a whole list of attendees under a string key, so the list can be saved
 * and looked up again by that key. The given RealmList is stored as the same reference.
 */
package com.zalviren.carbon.model.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AttendeeHolder extends RealmObject {

    @PrimaryKey
    private String id;

    private RealmList<Attendee> attendeeList;

    public AttendeeHolder() {
    }

    public AttendeeHolder(String id, RealmList<Attendee> attendeeList) {
        this.id = id;
        this.attendeeList = attendeeList;
    }

    public String getId() {
        return id;
    }

    public RealmList<Attendee> getAttendeeList() {
        return attendeeList;
    }
}
