/*
 * JSON:API badge resource carrying its event id, name and is_no_track flag, read through getters.
 * MidiEventJsonApi and AttendeeJsonApi hold it in their badge links.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "badge")
public class BadgeJsonApi extends Resource {

    @Json(name = "event_id")
    private long eventId;

    private String name;

    @Json(name = "is_no_track")
    private boolean isNoTrack;

    public long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public boolean isNoTrack() {
        return isNoTrack;
    }
}
