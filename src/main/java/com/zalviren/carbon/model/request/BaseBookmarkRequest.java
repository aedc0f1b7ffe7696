/*
 * Holds a single is_bookmarked flag, set at construction.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class BaseBookmarkRequest {

    @SerializedName("is_bookmarked")
    private boolean isBookmarked;

    public BaseBookmarkRequest(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }
}
