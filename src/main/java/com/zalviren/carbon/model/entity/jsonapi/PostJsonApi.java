/*
 * JSON:API post resource with component and attendee ids, a caption, a picture URL, a creation
 * time, like and comment counts, and a link to one mini user.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "post")
public class PostJsonApi extends Resource {

    @Json(name = "component_id")
    private long componentId;

    @Json(name = "attendee_id")
    private long attendeeId;

    private String caption;

    @Json(name = "picture_url")
    private String pictureUrl;

    @Json(name = "created_at")
    private long createdAt;

    /**
     * Like and comment counts are longs taken as sent in the payload.
     */
    @Json(name = "like_count")
    private long likeCount;

    @Json(name = "comment_count")
    private long commentCount;

    private HasOne<MiniUserJsonApi> user;

    /**
     * Resolves the linked mini user from the owning document; null when there is no link.
     */
    public MiniUserJsonApi getMiniUserJsonApi() {
        return user != null ? user.get(getDocument()) : null;
    }

    public long getComponentId() {
        return componentId;
    }

    public long getAttendeeId() {
        return attendeeId;
    }

    public String getCaption() {
        return caption;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getCommentCount() {
        return commentCount;
    }
}
