/*
 * JSON:API session_exchange resource holding a session id, an attending flag and a reminder time,
 * all read-only after parsing.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "session_exchange")
public class SessionExchangeJsonApi extends Resource {

    @Json(name = "session_id")
    private long sessionId;

    @Json(name = "is_attending")
    private boolean isAttending;

    /**
     * Kept as a plain int; it stays 0 when reminder_time is absent.
     */
    @Json(name = "reminder_time")
    private int reminderTime;

    public long getSessionId() {
        return sessionId;
    }

    public boolean isAttending() {
        return isAttending;
    }

    public int getReminderTime() {
        return reminderTime;
    }
}
