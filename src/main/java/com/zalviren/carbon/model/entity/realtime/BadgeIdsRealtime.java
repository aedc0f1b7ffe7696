/*
 * Gson payload extending RealTime with a list of badge ids read from badge_ids.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BadgeIdsRealtime extends RealTime {

    @SerializedName("badge_ids")
    private List<Long> badgeIds;

    public List<Long> getBadgeIds() {
        return badgeIds;
    }
}
