/*
 * Update event carrying a CreatedAtRealtime; the removal flag defaults to false.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.realtime.CreatedAtRealtime;

public class PostTimestampEvent extends BaseUpdateEvent<CreatedAtRealtime> {

    public PostTimestampEvent(CreatedAtRealtime object) {
        super(object);
    }

    public PostTimestampEvent(CreatedAtRealtime object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
