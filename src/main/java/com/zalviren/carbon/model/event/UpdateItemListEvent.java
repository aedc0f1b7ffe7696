/*
 * Event message carrying one parent id, set at construction.
 */
package com.zalviren.carbon.model.event;

public class UpdateItemListEvent {

    private long parentId;

    public UpdateItemListEvent(long parentId) {
        this.parentId = parentId;
    }
}
