/*
 * A BaseResponse carrying a custom token string read from the custom_token key.
 */
package com.zalviren.carbon.model.response;

import com.google.gson.annotations.SerializedName;

public class CustomTokenResponse extends BaseResponse {

    @SerializedName("custom_token")
    private String customToken;

    public String getCustomToken() {
        return customToken;
    }
}
