/*
 * Event message carrying one parent id, read through getParentId.
 */
package com.zalviren.carbon.model.event;

public class UpdateAttendeeListEvent {

    private long parentId;

    public UpdateAttendeeListEvent(long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }
}
