/*
 * Request body built from a User: the constructor copies the profile fields, from names through
 * place to accounts, and Gson sends the camel-case ones under snake_case keys. The notification
 * key is not taken from the user and is added through its setter.
 */
package com.zalviren.carbon.model.request;

import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.model.entity.User;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateUserRequest {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    private String title;

    private String company;

    @SerializedName("picture_url")
    private String pictureUrl;

    private String bio;

    @SerializedName("place_address")
    private String placeAddress;

    @SerializedName("place_id")
    private String placeId;

    private List<Account> accounts;

    @SerializedName("notification_key")
    private String notificationKey;

    /**
     * A null user throws NullPointerException at the first getter call; the accounts list is
     * stored as returned, without a copy here.
     */
    public UpdateUserRequest(User user) {
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.title = user.getTitle();
        this.company = user.getCompany();
        this.pictureUrl = user.getPictureUrl();
        this.bio = user.getBio();
        this.placeAddress = user.getPlaceAddress();
        this.placeId = user.getPlaceId();
        this.accounts = user.getAccounts();
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }
}
