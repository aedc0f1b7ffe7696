/*
 * Event message carrying one Event object, set at construction.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Event;

public class EventLoadingEvent {

    private Event event;

    public EventLoadingEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
