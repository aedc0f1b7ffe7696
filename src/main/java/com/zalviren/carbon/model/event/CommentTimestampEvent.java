/*
 * Update event carrying a CommentCreatedAtRealtime; the removal flag is false unless the
 * two-argument constructor sets it.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.realtime.CommentCreatedAtRealtime;

public class CommentTimestampEvent extends BaseUpdateEvent<CommentCreatedAtRealtime> {

    public CommentTimestampEvent(CommentCreatedAtRealtime object) {
        super(object);
    }

    public CommentTimestampEvent(CommentCreatedAtRealtime object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
