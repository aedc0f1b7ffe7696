/*
 * A BaseResponse that additionally carries one Attendee read from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Attendee;

public class AttendeeResponse extends BaseResponse {

    private Attendee attendee;

    public Attendee getAttendee() {
        return attendee;
    }
}
