/*
 * Holds one shake result mapped from JSON by Gson: when the shake happened, the user involved, and
 * a suggested flag that can be changed after parsing. It is a plain object, not stored in Realm.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.ShakerResultItem;

import com.google.gson.annotations.SerializedName;

public class Shaker implements ShakerResultItem {

    @SerializedName("shake_time")
    private long shakeTime;

    @SerializedName("is_suggested")
    private boolean isSuggested;

    private User user;

    public long getShakeTime() {
        return shakeTime;
    }

    public boolean isSuggested() {
        return isSuggested;
    }

    public void setSuggested(boolean Suggested) {
        this.isSuggested = Suggested;
    }

    public User getUser() {
        return user;
    }
}
