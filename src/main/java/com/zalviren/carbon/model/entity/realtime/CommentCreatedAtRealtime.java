/*
 * Gson payload extending RealTime with the post id and creation time of a comment.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class CommentCreatedAtRealtime extends RealTime {

    @SerializedName("post_id")
    private long postId;

    @SerializedName("created_at")
    private long createdAt;

    public long getPostId() {
        return postId;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
