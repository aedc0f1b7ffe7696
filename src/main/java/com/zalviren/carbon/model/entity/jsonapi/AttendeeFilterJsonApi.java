/*
 * JSON:API attendee_filter resource carrying a count and the filtered_badge_id_list as a list of
 * badge ids.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

import java.util.List;

@JsonApi(type = "attendee_filter")
public class AttendeeFilterJsonApi extends Resource {

    private int count;

    @Json(name = "filtered_badge_id_list")
    private List<Long> filteredBadgeIdList;

    public int getCount() {
        return count;
    }

    /**
     * Stays null if the payload omits the key.
     */
    public List<Long> getFilteredBadgeIdList() {
        return filteredBadgeIdList;
    }
}
