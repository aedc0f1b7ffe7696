/*
 * Gson payload extending RealTime with an attendee_count value.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class SessionJoin extends RealTime {

    @SerializedName("attendee_count")
    private long attendeeCount;

    public long getAttendeeCount() {
        return attendeeCount;
    }
}
