/*
 * Moshi-mapped meta object holding a single last_updated_at number.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

public class LastUpdatedAtMeta {

    @Json(name = "last_updated_at")
    private long lastUpdatedAt;

    public long getLastUpdatedAt() {
        return lastUpdatedAt;
    }
}
