/*
 * JSON:API map_region resource whose only attribute is a map id.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "map_region")
public class MapRegionJsonApi extends Resource {

    @Json(name = "map_id")
    private long mapId;

    public long getMapId() {
        return mapId;
    }
}
