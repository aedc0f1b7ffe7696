/*
 * Event message carrying one parent id, set at construction.
 */
package com.zalviren.carbon.model.event;

public class UpdateComponentListEvent {

    private long parentId;

    public UpdateComponentListEvent(long parentId) {
        this.parentId = parentId;
    }
}
