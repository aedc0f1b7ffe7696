/*
 * Holds an access token and its expires_in value; unlike the BaseResponse subclasses it has no
 * return code or error.
 */
package com.zalviren.carbon.model.response;

import com.google.gson.annotations.SerializedName;

public class AccessTokenResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
