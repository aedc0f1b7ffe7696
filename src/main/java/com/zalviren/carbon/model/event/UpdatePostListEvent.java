/*
 * Event message carrying one parent id, set at construction.
 */
package com.zalviren.carbon.model.event;

public class UpdatePostListEvent {

    private long parentId;

    public UpdatePostListEvent(long parentId) {
        this.parentId = parentId;
    }
}
