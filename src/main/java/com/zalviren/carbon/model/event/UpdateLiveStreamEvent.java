/*
 * Update event carrying a LiveStream; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.LiveStream;

public class UpdateLiveStreamEvent extends BaseUpdateEvent<LiveStream> {

    public UpdateLiveStreamEvent(LiveStream object) {
        super(object);
    }

    public UpdateLiveStreamEvent(LiveStream object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
