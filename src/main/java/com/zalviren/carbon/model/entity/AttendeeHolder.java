package com.zalviren.carbon.model.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AttendeeHolder extends RealmObject {

    @PrimaryKey
    private String id;

    private RealmList<Attendee> attendeeList;

    public RealmList<Attendee> getAttendeeList() {
        return attendeeList;
    }
}
