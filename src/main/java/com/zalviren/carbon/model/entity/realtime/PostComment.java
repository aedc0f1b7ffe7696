/*
 * Gson payload extending RealTime with a comment_count value.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class PostComment extends RealTime {

    @SerializedName("comment_count")
    private long commentCount;

    public long getCommentCount() {
        return commentCount;
    }
}
