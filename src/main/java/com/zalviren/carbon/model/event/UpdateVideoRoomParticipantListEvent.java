package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.VideoRoomParticipant;

import java.util.List;

public class UpdateVideoRoomParticipantListEvent {
    private List<VideoRoomParticipant> participantList;

    public UpdateVideoRoomParticipantListEvent(List<VideoRoomParticipant> participantList) {
        this.participantList = participantList;
    }
}
