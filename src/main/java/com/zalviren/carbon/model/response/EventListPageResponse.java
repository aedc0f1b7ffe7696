/*
 * A BaseResponse carrying a list of events, null when the payload omits the key.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Event;

import java.util.List;

public class EventListPageResponse extends BaseResponse {

    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}
