/*
 * Gson payload extending RealTime with a like_count value.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class PostLike extends RealTime {

    @SerializedName("like_count")
    private long likeCount;

    public long getLikeCount() {
        return likeCount;
    }
}
