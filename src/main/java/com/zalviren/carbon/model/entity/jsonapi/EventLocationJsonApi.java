/*
 * JSON:API event_location resource with a name, coordinates kept as strings, a timezone and
 * optional start and end times.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "event_location")
public class EventLocationJsonApi extends Resource {

    private String name;

    private String latitude;

    private String longitude;

    private String timezone;

    /**
     * A boxed Long, so a missing time stays null, and unboxing it into a long throws.
     */
    @Json(name = "start_time")
    private Long startTime;

    @Json(name = "end_time")
    private Long endTime;

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }
}
