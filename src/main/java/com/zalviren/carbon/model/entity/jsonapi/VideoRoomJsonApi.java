/*
 * JSON:API video_room resource exposing its component_id and name.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "video_room")
public class VideoRoomJsonApi extends Resource {

    /**
     * Maps component_id and stays 0 if the key is missing.
     */
    @Json(name = "component_id")
    private long componentId;

    private String name;

    public long getComponentId() {
        return componentId;
    }

    public String getName() {
        return name;
    }
}
