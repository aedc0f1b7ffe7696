/*
 * Realm entity for a meeting between a source and a target, filled by Gson from snake_case keys,
 * by fromJsonApi or through its setters. fromJsonApi copies every field from the JSON:API model
 * after parsing the string id. isPending is the only derived value and compares status with the
 * literal "pending".
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.MeetingJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Meeting extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("source_id")
    private long sourceId;

    @SerializedName("target_id")
    private long targetId;

    @SerializedName("conversation_id")
    private String conversationId;

    private String name;

    /**
     * startTime and duration are primitive long, so when Gson finds no value for them they stay at
     * 0.
     */
    @SerializedName("start_time")
    private long startTime;

    private long duration;

    private String location;

    private String timezone;

    private String note;

    private String status;

    public Meeting() {
    }

    public Meeting(long id) {
        this.id = id;
    }

    /**
     * Null input gives null. The id string is parsed with Long.parseLong, so "17" becomes 17L and
     * non-numeric text throws NumberFormatException.
     */
    public static Meeting fromJsonApi(MeetingJsonApi jsonApi) {
        if (jsonApi == null) return null;
        Meeting meeting = new Meeting(Long.parseLong(jsonApi.getId()));
        meeting.sourceId = jsonApi.getSourceId();
        meeting.targetId = jsonApi.getTargetId();
        meeting.conversationId = jsonApi.getConversationId();
        meeting.name = jsonApi.getName();
        meeting.startTime = jsonApi.getStartTime();
        meeting.duration = jsonApi.getDuration();
        meeting.location = jsonApi.getLocation();
        meeting.timezone = jsonApi.getTimezone();
        meeting.note = jsonApi.getNote();
        meeting.status = jsonApi.getStatus();
        return meeting;
    }

    public long getId() {
        return id;
    }

    public long getSourceId() {
        return sourceId;
    }

    public long getDuration() {
        return duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getNote() {
        return note;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The literal comes first, so a null status yields false instead of throwing.
     */
    public boolean isPending() {
        return "pending".equals(status);
    }
}
