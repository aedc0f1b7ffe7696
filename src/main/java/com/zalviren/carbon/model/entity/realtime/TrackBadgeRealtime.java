/*
 * Gson payload extending RealTime with parent_type as a boxed Integer, so an absent key reads as
 * null.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class TrackBadgeRealtime extends RealTime {

    @SerializedName("parent_type")
    private Integer parentType;

    public Integer getParentType() {
        return parentType;
    }
}
