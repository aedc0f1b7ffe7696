/*
 * Holds attendee filters, badges and favourite, no-track and total counts; the getters expose the
 * badges and two of the counts.
 */
package com.zalviren.carbon.model.base;

import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.jsonapi.AttendeeFilterJsonApi;

import java.util.List;

public class AttendeeFilterHolder {

    private AttendeeFilterJsonApi[] filters;
    private List<Badge> badgeList;
    private int favoriteCount;
    private int noTrackCount;
    private int totalCount;

    public AttendeeFilterHolder(List<AttendeeFilterJsonApi> filters, List<Badge> badgeList, int favoriteCount, int noTrackCount, int totalCount) {
        // Copies the filter list into a new array, so later changes to the list do not reach it; a
        // null list throws NullPointerException. The badge list is kept as given.
        this.filters = filters.toArray(new AttendeeFilterJsonApi[0]);
        this.badgeList = badgeList;
        this.favoriteCount = favoriteCount;
        this.noTrackCount = noTrackCount;
        this.totalCount = totalCount;
    }

    public List<Badge> getBadgeList() {
        return badgeList;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
