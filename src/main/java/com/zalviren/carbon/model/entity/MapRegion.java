/*
 * Realm entity that links a region id to the map it belongs to.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.MapRegionJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class MapRegion extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("map_id")
    private long mapId;

    /**
     * Builds one region per JSON:API element, parsing the string id with Long.parseLong, so "12"
     * becomes 12L, and copying mapId. A null list gives an empty list.
     */
    public static List<MapRegion> fromJsonApi(List<MapRegionJsonApi> jsonApis) {
        List<MapRegion> list = new ArrayList<>();
        if (jsonApis != null) {
            for (MapRegionJsonApi jsonApi : jsonApis) {
                MapRegion mapRegion = new MapRegion();
                mapRegion.id = Long.parseLong(jsonApi.getId());
                mapRegion.mapId = jsonApi.getMapId();
                list.add(mapRegion);
            }
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public long getMapId() {
        return mapId;
    }
}
