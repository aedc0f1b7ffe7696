/*
 * Stores a region in Realm with its map regions and the maps they lie on, built from the JSON:API
 * form. fromJsonApi reads the maps from the default Realm, so Realm must be initialised before a
 * region is converted.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.jsonapi.RegionJsonApi;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Region extends RealmObject implements GlobalSearchItem {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    private String name;

    private String description;

    @SerializedName("map_regions")
    private RealmList<MapRegion> mapRegions;

    @SerializedName("map_list")
    private RealmList<com.zalviren.carbon.model.entity.Map> mapList;

    private RealmList<WebItem> links;

    public static Region fromJsonApi(RegionJsonApi jsonApi) {
        if (jsonApi == null) return null;
        Region region = new Region();
        region.id = Long.parseLong(jsonApi.getId());
        region.componentId = jsonApi.getComponentId();
        region.name = jsonApi.getName();
        region.description = jsonApi.getDescription();
        // toRealmList turns a missing list into an empty one, so the loop below never sees null.
        region.mapRegions = Session.toRealmList(MapRegion.fromJsonApi(jsonApi.getMapRegions()));
        // The stored maps its map regions lie on (storing the region stores these with it).
        region.mapList = new RealmList<>();
        // Try-with-resources closes this Realm instance even if a lookup throws.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (MapRegion mapRegion : region.mapRegions) {
                Map map = RealmInteractorImpl.getAndCopyFromRealmById(realm, Map.class, mapRegion.getMapId());
                // A map region whose map id is not stored adds nothing, so mapList can be shorter
                // than mapRegions.
                if (map != null) region.mapList.add(map);
            }
        }
        return region;
    }

    /**
     * fromJsonApi never fills links, so converted regions report false. A null list and an empty
     * list both count as no links.
     */
    public boolean hasLinks() {
        return links != null && !links.isEmpty();
    }

    @Override
    public int getSearchItemType() {
        // Returns a fixed type code for global search, the same value that Post returns.
        return 6;
    }

    public long getId() {
        return id;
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

    public RealmList<MapRegion> getMapRegions() {
        return mapRegions;
    }

    public RealmList<com.zalviren.carbon.model.entity.Map> getMapList() {
        return mapList;
    }
}
