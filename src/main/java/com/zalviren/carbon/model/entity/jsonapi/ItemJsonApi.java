/*
 * JSON:API item resource with display fields, an ordering value, a URL, a target type and id, a
 * chat flag, and links to many tracks and video rooms. The linked lists are resolved against the
 * owning document and can be handed to Track.fromJsonApi and VideoRoom.fromJsonApi.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

import java.util.ArrayList;
import java.util.List;

@JsonApi(type = "item")
public class ItemJsonApi extends Resource {

    @Json(name = "component_id")
    private long componentId;

    private String name;

    /**
     * The JSON key description lands in the field info and is read back through getInfo.
     */
    @Json(name = "description")
    private String info;

    @Json(name = "picture_url")
    private String pictureUrl;

    @Json(name = "order_value")
    private int orderValue;

    private String url;

    @Json(name = "target_type")
    private String targetType;

    @Json(name = "target_id")
    private long targetId;

    private HasMany<TrackJsonApi> tracks;

    @Json(name = "video_rooms")
    private HasMany<VideoRoomJsonApi> videoRooms;

    @Json(name = "is_chat_enabled")
    private boolean isChatEnabled;

    public boolean isChatEnabled() {
        return isChatEnabled;
    }

    /**
     * Both link getters return a new empty list instead of null when no link is present, so
     * callers can loop without a check.
     */
    public List<TrackJsonApi> getTrackJsonApis() {
        return tracks != null ? tracks.get(getDocument()) : new ArrayList<>();
    }

    public List<VideoRoomJsonApi> getVideoRoomJsonApis() {
        return videoRooms != null ? videoRooms.get(getDocument()) : new ArrayList<>();
    }

    public long getComponentId() {
        return componentId;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getOrderValue() {
        return orderValue;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetType() {
        return targetType;
    }

    public long getTargetId() {
        return targetId;
    }
}
