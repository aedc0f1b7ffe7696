/*
 * A BaseResponse carrying the SocialAccount entities found under social_accounts; the list is null
 * if that key is missing.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.SocialAccount;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialAccountsResponse extends BaseResponse {

    @SerializedName("social_accounts")
    private List<SocialAccount> socialAccounts;

    public List<SocialAccount> getSocialAccounts() {
        return socialAccounts;
    }
}
