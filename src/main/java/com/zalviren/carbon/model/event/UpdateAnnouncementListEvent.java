/*
 * Event message carrying one parent id, set at construction.
 */
package com.zalviren.carbon.model.event;

public class UpdateAnnouncementListEvent {

    private long parentId;

    public UpdateAnnouncementListEvent(long parentId) {
        this.parentId = parentId;
    }
}
