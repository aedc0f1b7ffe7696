/*
 * Event message holding a list of AttendeeItem participants; the getter returns the same list
 * reference that was passed in.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.AttendeeItem;

import java.util.List;

public class UpdateVideoRoomParticipantListEvent {

    private List<AttendeeItem> participantList;

    public UpdateVideoRoomParticipantListEvent(List<AttendeeItem> participantList) {
        this.participantList = participantList;
    }

    public List<AttendeeItem> getParticipantList() {
        return participantList;
    }
}
