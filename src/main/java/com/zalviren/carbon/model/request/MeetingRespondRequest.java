/*
 * Request body for answering a meeting invitation: Gson writes meetingId under the JSON key
 * meeting_id and accept under its own field name.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class MeetingRespondRequest {

    @SerializedName("meeting_id")
    private long meetingId;
    private boolean accept;

    public long getMeetingId() {
        return meetingId;
    }

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }
}
