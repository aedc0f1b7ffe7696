/*
 * Shared user attributes for JSON:API resources. It carries no type annotation itself, so
 * subclasses such as MiniUserJsonApi supply the type name. User.fromJsonApi reads these getters
 * plus the inherited string id, which it parses as a number.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.Resource;

public class BaseUserJsonApi extends Resource {

    /**
     * The uid is a separate string from the resource id; User keeps both.
     */
    private String uid;

    @Json(name = "first_name")
    private String firstName;

    @Json(name = "last_name")
    private String lastName;

    private String title;

    private String company;

    private String bio;

    @Json(name = "place_address")
    private String placeAddress;

    @Json(name = "picture_url")
    private String pictureUrl;

    @Json(name = "is_ghost")
    private boolean isGhost;

    public String getUid() {
        return uid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getBio() {
        return bio;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public boolean isGhost() {
        return isGhost;
    }
}
