/*
 * Stores one social account entry of a component in Realm, with a type id and detail text mapped
 * from JSON by Gson. It reports itself to global search with a fixed type code. The fields are
 * read-only here, so Gson or Realm must fill them.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SocialAccount extends RealmObject implements GlobalSearchItem {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    @SerializedName("type_id")
    private int typeId;

    private String detail;

    @Override
    public int getSearchItemType() {
        return 5;
    }

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getDetail() {
        return detail;
    }
}
