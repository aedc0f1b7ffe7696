/*
 * A BaseResponse that also carries one Event from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Event;

public class EventDetailResponse extends BaseResponse {

    private Event event;

    public Event getEvent() {
        return event;
    }
}
