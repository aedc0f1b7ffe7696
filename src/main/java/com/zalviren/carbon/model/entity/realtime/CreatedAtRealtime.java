package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class CreatedAtRealtime {
    private long id;
    @SerializedName("component_id")
    private long componentId;
    @SerializedName("created_at")
    private long createdAt;

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
