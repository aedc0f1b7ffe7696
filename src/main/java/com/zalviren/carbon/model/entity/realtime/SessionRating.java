/*
 * Gson payload extending RealTime with a float average rating and the count of ratings behind it.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class SessionRating extends RealTime {

    @SerializedName("average_rating")
    private float averageRating;

    @SerializedName("rating_count")
    private long ratingCount;

    public float getAverageRating() {
        return averageRating;
    }

    public long getRatingCount() {
        return ratingCount;
    }
}
