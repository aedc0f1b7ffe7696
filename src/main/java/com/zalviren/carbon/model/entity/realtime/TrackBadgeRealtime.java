package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class TrackBadgeRealtime extends RealTime {

    @SerializedName("parent_type")
    private String parentType;

    public String getParentType() {
        return parentType;
    }
}
