/*
 * A BaseResponse carrying one VideoRoom, read from the video_room key and returned by its getter.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.VideoRoom;

import com.google.gson.annotations.SerializedName;

public class VideoRoomResponse extends BaseResponse {

    @SerializedName("video_room")
    private VideoRoom videoRoom;

    public VideoRoom getVideoRoom() {
        return videoRoom;
    }
}
