/*
 * Plain Moshi-mapped meta object that reads the favorite_count number from a response.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

public class AttendeeFilterMeta {

    @Json(name = "favorite_count")
    private int favoriteCount;

    public int getFavoriteCount() {
        return favoriteCount;
    }
}
