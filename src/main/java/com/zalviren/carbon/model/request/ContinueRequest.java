/*
 * Bundles an email, a provider name and a uid, all fixed at construction.
 */
package com.zalviren.carbon.model.request;

public class ContinueRequest {

    private String email;
    private String provider;
    private String uid;

    public ContinueRequest(String email, String provider, String uid) {
        this.email = email;
        this.provider = provider;
        this.uid = uid;
    }
}
