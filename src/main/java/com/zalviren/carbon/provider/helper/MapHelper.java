/*
 * Turns a region into the stored map it is drawn on and reports the outcome through
 * MapHelperCallback. The region's first map link gives a map id, and the map is read from Realm as
 * a detached copy. openMapDetail receives that copy with the region's name as the search query. A
 * null region, a region with no links and a missing map all end in onError.
 */
package com.zalviren.carbon.provider.helper;

import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.MapRegion;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.drarerex.frame.provider.utils.ListUtils;

import io.realm.Realm;

public class MapHelper {

    public interface MapHelperCallback {
        void openMapDetail(long mapId, Region region, Map map, long eventId, String searchQuery);

        void onError();
    }

    /**
     * The stored map the region is first drawn on, searched by the region's name.
     */
    public static void fetchMapDetail(Realm realm, long eventId, Region region, MapHelperCallback callback) {
        if (region != null && ListUtils.isNotEmpty(region.getMapRegions())) {
            MapRegion mapRegion = region.getMapRegions().get(0);
            Map map = RealmInteractorImpl.getAndCopyFromRealmById(realm, Map.class, mapRegion.getMapId());
            if (map != null) {
                callback.openMapDetail(map.getId(), region, map, eventId, region.getName());
                return;
            }
        }
        callback.onError();
    }
}
