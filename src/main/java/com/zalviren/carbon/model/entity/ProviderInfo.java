/*
 * Carries the result of signing in through an external provider: the provider type string, the
 * provider's user id, and one payload. The payload is either a Google account, a Facebook login
 * result or a plain string for other providers. Each constructor fills exactly one of these three
 * payload fields and leaves the other two null.
 */
package com.zalviren.carbon.model.entity;

import java.io.Serializable;

/**
 * Serializable, so a sign-up form keeps it across recreation. The Google and Facebook results
 * are not, and are not kept.
 */
public class ProviderInfo implements Serializable {

    private String providerType;
    /**
     * Because this field and loginResult are transient, both are null after deserialization; only
     * providerType, commonProviderInfo and providerUid come back.
     */
    private transient com.google.android.gms.auth.api.signin.GoogleSignInAccount googleSignInAccount;
    private transient com.facebook.login.LoginResult loginResult;
    private String commonProviderInfo;
    private String providerUid;

    public ProviderInfo(com.google.android.gms.auth.api.signin.GoogleSignInAccount googleSignInAccount, String providerUid) {
        this.providerType = "google.com";
        this.googleSignInAccount = googleSignInAccount;
        this.providerUid = providerUid;
    }

    public ProviderInfo(com.facebook.login.LoginResult loginResult, String providerUid) {
        this.providerType = "facebook.com";
        this.loginResult = loginResult;
        this.providerUid = providerUid;
    }

    /**
     * For any other provider, the caller supplies the type string itself and passes the provider
     * data as a string.
     */
    public ProviderInfo(String providerType, String commonProviderInfo, String providerUid) {
        this.providerType = providerType;
        this.commonProviderInfo = commonProviderInfo;
        this.providerUid = providerUid;
    }

    public String getProviderType() {
        return providerType;
    }

    public com.google.android.gms.auth.api.signin.GoogleSignInAccount getGoogleSignInAccount() {
        return googleSignInAccount;
    }

    public com.facebook.login.LoginResult getLoginResult() {
        return loginResult;
    }

    public String getCommonProviderInfo() {
        return commonProviderInfo;
    }

    public String getProviderUid() {
        return providerUid;
    }
}
