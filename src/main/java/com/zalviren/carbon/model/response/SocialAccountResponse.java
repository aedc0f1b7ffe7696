/*
 * A BaseResponse carrying one SocialAccount, read from the social_account key and exposed through
 * a getter.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.SocialAccount;

import com.google.gson.annotations.SerializedName;

public class SocialAccountResponse extends BaseResponse {

    @SerializedName("social_account")
    private SocialAccount socialAccount;

    public SocialAccount getSocialAccount() {
        return socialAccount;
    }
}
