/*
 * Common view of attendee-like objects that exposes an id, a user and a banned flag.
 */
package com.zalviren.carbon.model.entity;

public interface AttendeeItem {

    long getId();

    User getUser();

    boolean isBanned();
}
