/*
 * Request body with one like flag, serialized by Gson under the key is_liked.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class LikeRequest {

    @SerializedName("is_liked")
    private boolean isLiked;

    public void setLiked(boolean Liked) {
        this.isLiked = Liked;
    }
}
