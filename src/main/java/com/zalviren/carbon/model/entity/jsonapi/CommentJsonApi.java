/*
 * JSON:API comment resource with post and attendee ids, a caption and a creation time, plus a link
 * to one mini user.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "comment")
public class CommentJsonApi extends Resource {

    @Json(name = "post_id")
    private long postId;

    @Json(name = "attendee_id")
    private long attendeeId;

    private String caption;

    @Json(name = "created_at")
    private long createdAt;

    private HasOne<MiniUserJsonApi> user;

    public MiniUserJsonApi getMiniUserJsonApi() {
        // Resolves the mini user from the document this comment was parsed in; null when no user
        // link exists.
        return user != null ? user.get(getDocument()) : null;
    }

    public long getPostId() {
        return postId;
    }

    public long getAttendeeId() {
        return attendeeId;
    }

    public String getCaption() {
        return caption;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
