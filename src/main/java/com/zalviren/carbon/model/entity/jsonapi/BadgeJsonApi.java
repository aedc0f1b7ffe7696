package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "badge")
public class BadgeJsonApi extends Resource {
    @Json(name = "event_id")
    private long eventId;
    private String name;

    public long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }
}
