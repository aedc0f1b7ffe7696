/*
 * Update event carrying an Attendee; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Attendee;

public class UpdateAttendeeEvent extends BaseUpdateEvent<Attendee> {

    public UpdateAttendeeEvent(Attendee object) {
        super(object);
    }

    public UpdateAttendeeEvent(Attendee object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
