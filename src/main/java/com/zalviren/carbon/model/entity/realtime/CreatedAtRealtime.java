/*
 * Gson payload extending RealTime with only a created_at time.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class CreatedAtRealtime extends RealTime {

    @SerializedName("created_at")
    private long createdAt;

    public long getCreatedAt() {
        return createdAt;
    }
}
