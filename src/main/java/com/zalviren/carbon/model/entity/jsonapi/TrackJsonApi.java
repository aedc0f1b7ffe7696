/*
 * JSON:API track resource: a component id, an is_no_track flag, a name and a colour string, all
 * read-only after parsing.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "track")
public class TrackJsonApi extends Resource {

    @Json(name = "component_id")
    private long componentId;

    @Json(name = "is_no_track")
    private boolean isNoTrack;

    private String name;

    /**
     * Kept as the raw string from the payload; no colour parsing happens here.
     */
    private String color;

    public long getComponentId() {
        return componentId;
    }

    public boolean isNoTrack() {
        return isNoTrack;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
