/*
 * Update event carrying a Poll; the removal flag defaults to false.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Poll;

public class UpdatePollEvent extends BaseUpdateEvent<Poll> {

    public UpdatePollEvent(Poll object) {
        super(object);
    }

    public UpdatePollEvent(Poll object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
