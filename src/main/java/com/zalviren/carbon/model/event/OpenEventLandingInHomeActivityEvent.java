/*
 * Event message carrying only the id of the event to open.
 */
package com.zalviren.carbon.model.event;

public class OpenEventLandingInHomeActivityEvent {

    private long eventId;

    public OpenEventLandingInHomeActivityEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }
}
