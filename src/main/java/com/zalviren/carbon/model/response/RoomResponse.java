/*
 * A BaseResponse carrying a room id string read from the room_id key.
 */
package com.zalviren.carbon.model.response;

import com.google.gson.annotations.SerializedName;

public class RoomResponse extends BaseResponse {

    @SerializedName("room_id")
    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
