/*
 * Maps a JSON:API "session" resource onto fields through Moshi key names. Its getters turn absent
 * values into defaults: null numbers become 0, null flags become false and a null item id array
 * becomes an empty array. Relationship fields hold only references. Their getters resolve them
 * against the document this resource belongs to (getDocument), then convert the resolved resources
 * into app entities through the fromJsonApi helpers of PropertyGroup, Region, Track and VideoRoom.
 * Setters write fields directly. The four relationship fields and checkInStatus-free links like
 * region have no setter here, so they are filled only by parsing.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.PropertyGroup;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.VideoRoom;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "session")
public class SessionJsonApi extends Resource {

    private static final long serialVersionUID = 8203971470462636588L;

    @Json(name = "attendee_count")
    private long attendeeCount;

    /**
     * Boxed so that a missing key stays null instead of 0. getAverageRating collapses null back to
     * 0.
     */
    @Json(name = "average_rating")
    @Nullable
    private Float averageRating;

    @Nullable
    private Integer capacity;

    @Json(name = "checkin_status")
    @Nullable
    private String checkInStatus;

    @Json(name = "component_id")
    private long componentId;

    @Json(name = "end_time")
    private int endTime;

    @Json(name = "is_chat_enabled")
    @Nullable
    private Boolean isChatEnabled;

    @Json(name = "is_polling_enabled")
    @Nullable
    private Boolean isPollingEnabled;

    @Json(name = "is_qa_enabled")
    @Nullable
    private Boolean isQaEnabled;

    @Json(name = "is_stream_enabled")
    @Nullable
    private Boolean isStreamEnabled;

    /**
     * Nullable array. getItemIds substitutes an empty array, so callers never see null.
     */
    @Json(name = "item_ids")
    @Nullable
    private Long[] itemIds;

    private String name;

    @Json(name = "order_value")
    private int orderValue;

    private String overview;

    /**
     * Holds only resource identifiers. The PropertyGroupJsonApi objects themselves come from the
     * owning document when getPropertyGroupApis resolves them.
     */
    @Json(name = "property_groups")
    @Nullable
    private HasMany<PropertyGroupJsonApi> propertyGroups;

    @Json(name = "rating_count")
    @Nullable
    private Long ratingCount;

    @Nullable
    private HasOne<RegionJsonApi> region;

    @Json(name = "start_time")
    private int startTime;

    @Json(name = "stream_data")
    @Nullable
    private StreamDataJsonApi streamData;

    @Nullable
    private HasMany<TrackJsonApi> tracks;

    @Json(name = "video_rooms")
    @Nullable
    private HasMany<VideoRoomJsonApi> videoRoomsRelation;

    public long getAttendeeCount() {
        return attendeeCount;
    }

    /**
     * A missing rating and a rating of exactly 0 both return 0, so callers cannot tell them apart
     * here.
     */
    public float getAverageRating() {
        return averageRating != null ? averageRating : 0;
    }

    public int getCapacity() {
        return capacity != null ? capacity : 0;
    }

    @Nullable
    public String getCheckInStatus() {
        return checkInStatus;
    }

    public long getComponentId() {
        return componentId;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * When itemIds is null, a new empty array is allocated on each call. A non-null array is
     * returned as the stored instance, so writing into it changes this resource.
     */
    public Long[] getItemIds() {
        return this.itemIds != null ? this.itemIds : new Long[0];
    }

    public String getName() {
        return name;
    }

    public int getOrderValue() {
        return orderValue;
    }

    public String getOverview() {
        return overview;
    }

    /**
     * Resolves the relationship identifiers against the owning document. With no relationship
     * present it returns a new empty mutable list rather than null.
     */
    public List<PropertyGroupJsonApi> getPropertyGroupApis() {
        if (this.propertyGroups != null)
            return this.propertyGroups.get(getDocument());
        return new ArrayList<>();
    }

    @Nullable
    public List<PropertyGroup> getPropertyGroups() {
        // Always hands a non-null list to PropertyGroup.fromJsonApi. Whether the result can be
        // null depends on that helper.
        return PropertyGroup.fromJsonApi(getPropertyGroupApis());
    }

    public long getRatingCount() {
        return ratingCount != null ? ratingCount : 0;
    }

    @Nullable
    public Region getRegion() {
        // May pass null to Region.fromJsonApi when no region relationship exists.
        return Region.fromJsonApi(getRegionJsonApi());
    }

    /**
     * Returns null when the region relationship is absent. Otherwise it returns whatever the
     * document lookup resolves.
     */
    public @Nullable RegionJsonApi getRegionJsonApi() {
        if (this.region != null)
            return this.region.get(getDocument());
        return null;
    }

    public int getStartTime() {
        return startTime;
    }

    @Nullable
    public StreamDataJsonApi getStreamData() {
        return this.streamData;
    }

    /**
     * Same resolution pattern as getPropertyGroupApis: resolve against the document, or return an
     * empty list when the relationship is absent.
     */
    public List<TrackJsonApi> getTrackJsonApis() {
        if (this.tracks != null)
            return this.tracks.get(getDocument());
        return new ArrayList<>();
    }

    @Nullable
    public List<Track> getTracks() {
        return Track.fromJsonApi(getTrackJsonApis());
    }

    public List<VideoRoomJsonApi> getVideoRoomJsonApis() {
        if (this.videoRoomsRelation != null)
            return this.videoRoomsRelation.get(getDocument());
        return new ArrayList<>();
    }

    @Nullable
    public List<VideoRoom> getVideoRooms() {
        return VideoRoom.fromJsonApi(getVideoRoomJsonApis());
    }

    /**
     * An absent flag reads as disabled. The same null-to-false rule applies to the polling, Q&A
     * and stream flags below.
     */
    public boolean isChatEnabled() {
        return this.isChatEnabled != null ? this.isChatEnabled : false;
    }

    public boolean isPollingEnabled() {
        return this.isPollingEnabled != null ? this.isPollingEnabled : false;
    }

    public boolean isQaEnabled() {
        return this.isQaEnabled != null ? this.isQaEnabled : false;
    }

    public boolean isStreamEnabled() {
        return this.isStreamEnabled != null ? this.isStreamEnabled : false;
    }

    public void setAttendeeCount(long attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    /**
     * Boxes the value, so once any setter has run the field can no longer be null. The 0 default
     * then comes only from parsing.
     */
    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.isChatEnabled = chatEnabled;
    }

    public void setCheckInStatus(@Nullable String checkInStatus) {
        this.checkInStatus = checkInStatus;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setItemIds(@Nullable Long[] itemIds) {
        this.itemIds = itemIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setPollingEnabled(boolean pollingEnabled) {
        this.isPollingEnabled = pollingEnabled;
    }

    public void setQaEnabled(boolean qaEnabled) {
        this.isQaEnabled = qaEnabled;
    }

    public void setRatingCount(long ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStreamData(@Nullable StreamDataJsonApi streamData) {
        this.streamData = streamData;
    }

    public void setStreamEnabled(boolean streamEnabled) {
        this.isStreamEnabled = streamEnabled;
    }
}
