/*
 * Update event carrying a VideoRoom; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.VideoRoom;

public class UpdateVideoRoomEvent extends BaseUpdateEvent<VideoRoom> {

    public UpdateVideoRoomEvent(VideoRoom object) {
        super(object);
    }

    public UpdateVideoRoomEvent(VideoRoom object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
