/*
 * Exposes the reported post ids of the event passed to the constructor, delegating storage and
 * adding to InteractedPostIds.
 */
package com.zalviren.carbon.model.entity;

import java.util.List;

public class ReportedPostIds extends InteractedPostIds {

    public ReportedPostIds() {
    }

    public ReportedPostIds(long eventId) {
        super(eventId);
    }

    public List<Long> getReportedPostIds() {
        return getInteractedPostIds();
    }

    public void addReportedId(long postId) {
        addInteractedPostId(postId);
    }
}
