/*
 * A BaseResponse carrying a list of Track entities, null when the key is absent.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Track;

import java.util.List;

public class TracksResponse extends BaseResponse {

    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
