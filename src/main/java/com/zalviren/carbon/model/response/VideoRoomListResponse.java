package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.VideoRoom;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoRoomListResponse extends BaseResponse {

    @SerializedName("video_rooms")
    private List<VideoRoom> videoRooms;

    public List<VideoRoom> getVideoRooms() {
        return videoRooms;
    }
}
