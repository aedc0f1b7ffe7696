/*
 * A BaseResponse carrying one LiveStream entity, read from the live_stream key of the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.LiveStream;

import com.google.gson.annotations.SerializedName;

public class LiveStreamResponse extends BaseResponse {

    @SerializedName("live_stream")
    private LiveStream liveStream;

    public LiveStream getLiveStream() {
        return liveStream;
    }
}
