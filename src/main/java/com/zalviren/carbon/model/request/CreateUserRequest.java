/*
 * Gson request body for creating a user, filled field by field through setters and then
 * serialized; any field whose setter is never called stays null.
 */
package com.zalviren.carbon.model.request;

import com.google.gson.annotations.SerializedName;

public class CreateUserRequest {

    /**
     * Fields without SerializedName, such as token, title, company, bio and provider, are sent
     * under their Java field names.
     */
    private String token;

    /**
     * Snake_case keys such as first_name come from SerializedName, so renaming the Java field
     * leaves the sent key unchanged.
     */
    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    private String title;

    private String company;

    @SerializedName("picture_url")
    private String pictureUrl;

    private String bio;

    /**
     * The address text and the place id are separate fields, and nothing here checks that they
     * agree.
     */
    @SerializedName("place_address")
    private String placeAddress;

    @SerializedName("place_id")
    private String placeId;

    private String provider;

    @SerializedName("provider_uid")
    private String providerUid;

    @SerializedName("ghost_id")
    private String ghostId;

    @SerializedName("notification_key")
    private String notificationKey;

    public void setToken(String token) {
        this.token = token;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProviderUid(String providerUid) {
        this.providerUid = providerUid;
    }

    public void setGhostId(String ghostId) {
        this.ghostId = ghostId;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }
}
