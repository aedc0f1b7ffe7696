/*
 * Realm-stored text for one component, keyed by id; Gson fills overview from the JSON key
 * description, and only overview and address can be read from outside.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Description extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    @SerializedName("description")
    private String overview;

    private String address;

    public String getOverview() {
        return overview;
    }

    public String getAddress() {
        return address;
    }
}
