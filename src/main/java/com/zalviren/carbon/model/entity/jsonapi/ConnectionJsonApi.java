/*
 * JSON:API connection resource between a source id and a target id. It holds status text, a
 * connection time, a note, a bookmark flag and a link to one full user.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "connection")
public class ConnectionJsonApi extends Resource {

    @Json(name = "source_id")
    private long sourceId;

    @Json(name = "target_id")
    private long targetId;

    private String status;

    @Json(name = "connected_at")
    private long connectedAt;

    private String note;

    @Json(name = "is_bookmarked")
    private boolean isBookmarked;

    private HasOne<UserJsonApi> user;

    public UserJsonApi getUserJsonApi() {
        // Finds the linked user in the owning document, or returns null when the link is missing.
        return user != null ? user.get(getDocument()) : null;
    }

    public long getSourceId() {
        return sourceId;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getStatus() {
        return status;
    }

    public long getConnectedAt() {
        return connectedAt;
    }

    public String getNote() {
        return note;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }
}
