package com.zalviren.carbon.model.base;

import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Session;

public interface StreamItem {
    String getStreamUrl();

    String getProviderTypeOfStream();

    String getStreamCaller();

    String getStreamId();

    boolean isRecording();

    default Session getParentSession() {
        return null;
    }

    default LiveStream getParentLiveStream() {
        return null;
    }
}
