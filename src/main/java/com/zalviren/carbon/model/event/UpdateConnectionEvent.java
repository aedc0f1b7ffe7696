/*
 * Update event carrying a Connection; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Connection;

public class UpdateConnectionEvent extends BaseUpdateEvent<Connection> {

    public UpdateConnectionEvent(Connection object) {
        super(object);
    }

    public UpdateConnectionEvent(Connection object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
