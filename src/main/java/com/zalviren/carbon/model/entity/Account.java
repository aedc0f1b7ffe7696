/*
 * Realm-stored account entry with a numeric type id and a free-text detail. Both are read-only
 * after construction.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Account extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("type_id")
    private int typeId;

    private String detail;

    /**
     * Realm requires the public no-argument constructor.
     */
    public Account() {
    }

    /**
     * Leaves the primary key id at its default of 0.
     */
    public Account(int typeId, String detail) {
        this.typeId = typeId;
        this.detail = detail;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getDetail() {
        return detail;
    }
}
