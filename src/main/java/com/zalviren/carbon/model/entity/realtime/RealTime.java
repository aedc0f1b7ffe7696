/*
 * Gson base for the realtime payloads in this package: ids, an int type code, a last-update time
 * and a notify flag, shared by every subclass shown.
 */
package com.zalviren.carbon.model.entity.realtime;

import com.google.gson.annotations.SerializedName;

public class RealTime {

    private long id;

    @SerializedName("event_id")
    private long eventId;

    @SerializedName("component_id")
    private long componentId;

    private int type;

    @SerializedName("last_updated_at")
    private long lastUpdatedAt;

    /**
     * The only field with a setter, so a receiver can change whether the user is notified after
     * the payload has been parsed.
     */
    @SerializedName("is_notify_user")
    private boolean isNotifyUser;

    public long getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public long getComponentId() {
        return componentId;
    }

    public int getType() {
        return type;
    }

    public long getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public boolean isNotifyUser() {
        return isNotifyUser;
    }

    public void setNotifyUser(boolean NotifyUser) {
        this.isNotifyUser = NotifyUser;
    }
}
