/*
 * JSON:API region resource with a component id, name, description and a to-many link to
 * map_regions resources resolved on demand.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

import java.util.ArrayList;
import java.util.List;

@JsonApi(type = "region")
public class RegionJsonApi extends Resource {

    @Json(name = "component_id")
    private long componentId;

    private String name;

    private String description;

    /**
     * Null when the payload has no map_regions relationship; getMapRegions turns that case into a
     * new empty list.
     */
    @Json(name = "map_regions")
    private HasMany<MapRegionJsonApi> mapRegions;

    public List<MapRegionJsonApi> getMapRegions() {
        return mapRegions != null ? mapRegions.get(getDocument()) : new ArrayList<>();
    }

    public long getComponentId() {
        return componentId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
