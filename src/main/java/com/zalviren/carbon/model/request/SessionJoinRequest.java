package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class SessionJoinRequest {

    private boolean join;
    /**
     * Seconds before the start; null for no reminder.
     */
    @SerializedName("reminder_time")
    private Integer reminderTime;

    public SessionJoinRequest(boolean join, Integer reminderTime) {
        this.join = join;
        this.reminderTime = reminderTime;
    }
}
