/*
 * Request body for a meeting offer: target and conversation ids, name, start time, duration,
 * location and timezone, each filled by its own setter, with target_id, conversation_id and
 * start_time as the JSON keys of the camel-case fields.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class MeetingOfferRequest {

    @SerializedName("target_id")
    private long targetId;

    @SerializedName("conversation_id")
    private String conversationId;

    private String name;

    @SerializedName("start_time")
    private long startTime;

    private long duration;

    private String location;

    private String timezone;

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
