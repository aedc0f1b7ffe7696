/*
 * Gson-mapped holder for a single timestamp, sent under the key user_timestamp.
 */
package com.zalviren.carbon.model.chatkit.entity;

import com.google.gson.annotations.SerializedName;

public class TimeSolver {

    @SerializedName("user_timestamp")
    private long userTimestamp;

    public void setUserTimestamp(long userTimestamp) {
        this.userTimestamp = userTimestamp;
    }
}
