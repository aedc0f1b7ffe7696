/*
 * Pairs a uid with a token string, both set once in the constructor; only the token has a getter.
 */
package com.zalviren.carbon.model.entity;

public class AccessToken {

    private String uid;
    private String token;

    public AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
