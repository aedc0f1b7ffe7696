/*
 * Holds the fields returned for a single sign-on user, including the id token. All five are set
 * once by the constructor and only read afterwards. It is not stored in Realm.
 */
package com.zalviren.carbon.model.entity;

public class SSOUser {

    private String uid;
    private String email;
    private String idToken;
    private String name;
    private String photoURL;

    public SSOUser(String uid, String email, String idToken, String name, String photoURL) {
        this.uid = uid;
        this.email = email;
        this.idToken = idToken;
        this.name = name;
        this.photoURL = photoURL;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getName() {
        return name;
    }

    public String getPhotoURL() {
        return photoURL;
    }
}
