/*
 * Middle level of the event resource chain: it adds to MiniEventJsonApi the picture, type and
 * referral fields plus location and badge links, and EventJsonApi extends it. Each level has its
 * own JSON:API type name, so the same attributes can be parsed under mini_event, midi_event or
 * event.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;

import java.util.ArrayList;
import java.util.List;

@JsonApi(type = "midi_event")
public class MidiEventJsonApi extends MiniEventJsonApi {

    @Json(name = "big_picture_url")
    private String bigPictureUrl;

    @Json(name = "event_type")
    private String eventType;

    @Json(name = "gathering_type")
    private String gatheringType;

    @Json(name = "pass_type")
    private String passType;

    @Json(name = "is_refer_enabled")
    private boolean isReferEnabled;

    @Json(name = "event_locations")
    private HasMany<EventLocationJsonApi> eventLocations;

    private HasMany<BadgeJsonApi> badges;

    /**
     * Both link getters resolve against the owning document and return a new empty list when the
     * link is missing.
     */
    public List<EventLocationJsonApi> getEventLocationJsonApis() {
        return eventLocations != null ? eventLocations.get(getDocument()) : new ArrayList<>();
    }

    public List<BadgeJsonApi> getBadgeJsonApis() {
        return badges != null ? badges.get(getDocument()) : new ArrayList<>();
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public String getEventType() {
        return eventType;
    }

    public String getGatheringType() {
        return gatheringType;
    }

    public String getPassType() {
        return passType;
    }

    public boolean isReferEnabled() {
        return isReferEnabled;
    }
}
