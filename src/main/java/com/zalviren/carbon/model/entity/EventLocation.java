/*
 * Realm entity for one place and time window of an event, filled either by Gson under snake_case
 * keys or field by field from a JSON:API model in fromJsonApi. Coordinates are kept as strings and
 * the times as nullable Long.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.EventLocationJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EventLocation extends RealmObject {

    @PrimaryKey
    private long id;

    private String name;

    private String latitude;

    private String longitude;

    private String timezone;

    /**
     * startTime and endTime are boxed Long, so an absent value stays null and the getters can
     * return null; callers that unbox them into long must check for null first.
     */
    @SerializedName("start_time")
    private Long startTime;

    @SerializedName("end_time")
    private Long endTime;

    /**
     * Unlike Event.fromJsonApi it has no null guard; the string id is parsed with Long.parseLong,
     * which throws on non-numeric text.
     */
    public static EventLocation fromJsonApi(EventLocationJsonApi jsonApi) {
        EventLocation location = new EventLocation();
        location.id = Long.parseLong(jsonApi.getId());
        location.name = jsonApi.getName();
        location.latitude = jsonApi.getLatitude();
        location.longitude = jsonApi.getLongitude();
        location.timezone = jsonApi.getTimezone();
        location.startTime = jsonApi.getStartTime();
        location.endTime = jsonApi.getEndTime();
        return location;
    }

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
