/*
 * Request body pairing a token with a notification key, the key sent as notification_key; both are
 * filled through setters.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    private String token;

    @SerializedName("notification_key")
    private String notificationKey;

    public void setToken(String token) {
        this.token = token;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }
}
