/*
 * Holds one user id, serialized under the key user_id.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class AddConnectionRequest {

    @SerializedName("user_id")
    private long userId;

    public AddConnectionRequest(long userId) {
        this.userId = userId;
    }
}
