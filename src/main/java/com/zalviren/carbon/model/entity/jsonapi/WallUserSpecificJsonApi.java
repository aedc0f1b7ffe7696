/*
 * JSON:API wall_user_specific resource listing the ids of posts the user reported, liked and
 * commented on.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "wall_user_specific")
public class WallUserSpecificJsonApi extends Resource {

    @Json(name = "reported_post_ids")
    private Long[] reportedPostIds;

    @Json(name = "liked_post_ids")
    private Long[] likedPostIds;

    @Json(name = "commented_post_ids")
    private Long[] commentedPostIds;

    /**
     * Each getter returns the stored array itself, not a copy, and returns null when its key was
     * absent.
     */
    public Long[] getReportedPostIds() {
        return reportedPostIds;
    }

    public Long[] getLikedPostIds() {
        return likedPostIds;
    }

    public Long[] getCommentedPostIds() {
        return commentedPostIds;
    }
}
