/*
 * JSON:API meeting resource between a source id and a target id. It carries a conversation id
 * string, a name, a start time and duration, a location, timezone, note and status, all read
 * through getters.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "meeting")
public class MeetingJsonApi extends Resource {

    @Json(name = "source_id")
    private long sourceId;

    @Json(name = "target_id")
    private long targetId;

    /**
     * Unlike the numeric source and target ids, the conversation id is kept as a string.
     */
    @Json(name = "conversation_id")
    private String conversationId;

    private String name;

    /**
     * Start time and duration arrive as plain numbers, and no unit conversion happens here.
     */
    @Json(name = "start_time")
    private long startTime;

    private long duration;

    private String location;

    private String timezone;

    private String note;

    private String status;

    public long getSourceId() {
        return sourceId;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getLocation() {
        return location;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getNote() {
        return note;
    }

    public String getStatus() {
        return status;
    }
}
