/*
 * A BaseResponse carrying video rooms from the video_rooms key; the field and getter use the
 * concrete ArrayList type rather than List.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.VideoRoom;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoRoomListResponse extends BaseResponse {

    @SerializedName("video_rooms")
    private ArrayList<VideoRoom> videoRooms;

    public ArrayList<VideoRoom> getVideoRooms() {
        return videoRooms;
    }
}
