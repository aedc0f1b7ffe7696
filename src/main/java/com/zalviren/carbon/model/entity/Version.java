/*
 * Gson-mapped response holding the current Android version string and the store URL. It has no
 * setters, so only deserialization fills it.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("current_android_version")
    private String currentAndroidVersion;

    @SerializedName("play_store_url")
    private String playStoreUrl;

    public String getCurrentAndroidVersion() {
        return currentAndroidVersion;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }
}
