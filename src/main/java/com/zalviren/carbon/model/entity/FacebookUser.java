/*
 * Gson target for a Facebook user profile: the JSON id key is stored as uid, and the picture URL
 * sits nested under picture.data.url.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

public class FacebookUser {

    @SerializedName("id")
    private String uid;

    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    private Picture picture;

    /**
     * The same value is used for both width and height, so getHighQualityPhotoRedirect returns
     * "?width=500&height=500".
     */
    public static final int PHOTO_DIMENSION = 500;

    static class Picture {
        PictureData data;
    }

    static class PictureData {
        String url;
    }

    public static String getHighQualityPhotoRedirect() {
        return "?width=" + PHOTO_DIMENSION + "&height=" + PHOTO_DIMENSION;
    }

    /**
     * Walks picture then data and returns null if either one is missing.
     */
    public String getPictureUrl() {
        return picture != null && picture.data != null ? picture.data.url : null;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
