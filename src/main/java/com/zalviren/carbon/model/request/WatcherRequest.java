/*
 * Request body pairing a streamer id string with a numeric event id, serialized as streamer_id and
 * event_id.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class WatcherRequest {

    @SerializedName("streamer_id")
    private String streamerId;

    @SerializedName("event_id")
    private long eventId;

    public WatcherRequest(String streamerId, long eventId) {
        this.streamerId = streamerId;
        this.eventId = eventId;
    }
}
