/*
 * Describes one playable stream and links it back to the session or live stream that it belongs
 * to.
 */
package com.zalviren.carbon.model.base;

import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Session;

public interface StreamItem {

    String getStreamUrl();

    String getProviderTypeOfStream();

    int getStreamCaller();

    long getStreamId();

    boolean isRecording();

    Session getParentSession();

    LiveStream getParentLiveStream();
}
