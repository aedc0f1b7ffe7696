/*
 * Gson model read from the viewer_count and is_viewer_count_enabled keys; a missing key leaves 0
 * or false.
 */
package com.zalviren.carbon.model.amazon;

import com.google.gson.annotations.SerializedName;

public class AmazonCue {

    @SerializedName("viewer_count")
    private long viewerCount;

    @SerializedName("is_viewer_count_enabled")
    private boolean isViewerCountEnabled;

    public long getViewerCount() {
        return viewerCount;
    }

    public boolean isViewerCountEnabled() {
        return isViewerCountEnabled;
    }
}
