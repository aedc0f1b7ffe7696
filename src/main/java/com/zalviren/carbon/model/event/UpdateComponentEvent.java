/*
 * Update event for a Component that adds a notify flag to the removal flag.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Component;

public class UpdateComponentEvent extends BaseUpdateEvent<Component> {

    /**
     * Stays false unless the three-argument constructor sets it.
     */
    private boolean isNotifyUser;

    public UpdateComponentEvent(Component object) {
        super(object);
    }

    public UpdateComponentEvent(Component object, boolean isRemoved) {
        super(object, isRemoved);
    }

    public UpdateComponentEvent(Component object, boolean isRemoved, boolean isNotifyUser) {
        super(object, isRemoved);
        this.isNotifyUser = isNotifyUser;
    }

    public boolean isNotifyUser() {
        return isNotifyUser;
    }
}
