/*
 * Realm-stored settings for a Component, holding only the hidden switch read from is_hidden.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ComponentSettings extends RealmObject {

    @SerializedName("is_hidden")
    private boolean isHidden;

    public boolean isHidden() {
        return isHidden;
    }
}
