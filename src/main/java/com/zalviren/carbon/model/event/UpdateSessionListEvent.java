/*
 * Event message carrying one parent id, set at construction.
 */
package com.zalviren.carbon.model.event;

public class UpdateSessionListEvent {

    private long parentId;

    public UpdateSessionListEvent(long parentId) {
        this.parentId = parentId;
    }
}
