/*
 * Realm entity for a named map picture that belongs to a component, filled by Gson from the keys
 * component_id, picture_url and order_value. It has getters only, with no setters and no
 * constructor beyond the default one.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Map extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    private String name;

    @SerializedName("picture_url")
    private String pictureUrl;

    @SerializedName("order_value")
    private int orderValue;

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
