/*
 * Update event carrying a MiniAttendee; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.MiniAttendee;

public class UpdateMiniAttendeeEvent extends BaseUpdateEvent<MiniAttendee> {

    public UpdateMiniAttendeeEvent(MiniAttendee object) {
        super(object);
    }

    public UpdateMiniAttendeeEvent(MiniAttendee object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
