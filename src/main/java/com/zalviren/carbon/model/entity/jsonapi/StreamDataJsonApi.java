/*
 * Plain holder, not a JSON:API resource, for live and replay stream parts that it turns into a
 * StreamData.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.zalviren.carbon.model.entity.StreamData;
import com.zalviren.carbon.model.entity.StreamLiveData;
import com.zalviren.carbon.model.entity.StreamReplayData;

public class StreamDataJsonApi {

    private StreamLiveData live;
    private StreamReplayData replay;

    /**
     * The session id comes from the caller because this payload does not carry one; live and
     * replay pass through unchanged.
     */
    public StreamData toStreamData(long sessionId) {
        return new StreamData(live, replay, sessionId);
    }
}
