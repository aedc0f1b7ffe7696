/*
 * Stores one QR entry in Realm keyed by id and tied to an event and a component through
 * Gson-mapped ids. Only the code can be read here, and only the image string can be set.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class QrItem extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("event_id")
    private long eventId;

    @SerializedName("component_id")
    private long componentId;

    private String code;

    private String qrImage;

    public String getCode() {
        return code;
    }

    public void setQrImage(String qrImage) {
        this.qrImage = qrImage;
    }
}
