/*
 * Update event for a Session that adds a notify flag to the removal flag.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Session;

public class UpdateSessionEvent extends BaseUpdateEvent<Session> {

    /**
     * Stays false unless the three-argument constructor sets it, so the one- and two-argument
     * forms never ask for notification.
     */
    private boolean isNotifyUser;

    public UpdateSessionEvent(Session object) {
        super(object);
    }

    public UpdateSessionEvent(Session object, boolean isRemoved) {
        super(object, isRemoved);
    }

    public UpdateSessionEvent(Session object, boolean isRemoved, boolean isNotifyUser) {
        super(object, isRemoved);
        this.isNotifyUser = isNotifyUser;
    }

    public boolean isNotifyUser() {
        return isNotifyUser;
    }
}
