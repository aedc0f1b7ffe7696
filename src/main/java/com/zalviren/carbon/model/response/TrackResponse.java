/*
 * A BaseResponse that also carries one Track from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Track;

public class TrackResponse extends BaseResponse {

    private Track track;

    public Track getTrack() {
        return track;
    }
}
