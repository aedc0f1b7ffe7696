/*
 * JSON:API attendee resource with event and component ids, a ban flag, and links to one user and
 * many badges. The links are resolved against the document it was parsed from.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

import java.util.ArrayList;
import java.util.List;

@JsonApi(type = "attendee")
public class AttendeeJsonApi extends Resource {

    @Json(name = "event_id")
    private long eventId;

    @Json(name = "component_id")
    private long componentId;

    @Json(name = "is_banned")
    private boolean isBanned;

    private HasOne<UserJsonApi> user;

    private HasMany<BadgeJsonApi> badges;

    public UserJsonApi getUserJsonApi() {
        // Looks up the related user in the owning document; null when the relationship is absent.
        return user != null ? user.get(getDocument()) : null;
    }

    public List<BadgeJsonApi> getBadgeJsonApis() {
        // Returns a new empty list rather than null when there are no badge links.
        return badges != null ? badges.get(getDocument()) : new ArrayList<>();
    }

    public long getEventId() {
        return eventId;
    }

    public long getComponentId() {
        return componentId;
    }

    public boolean isBanned() {
        return isBanned;
    }
}
