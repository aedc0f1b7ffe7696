/*
 * Realm-stored link entry keyed by id, holding the URL to open, the component it belongs to and a
 * platform string, all exposed through getters only.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class WebItem extends RealmObject implements OpenUrlItem {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    private String url;

    @SerializedName("web_platform")
    private String webPlatform;

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
    }

    public String getUrl() {
        return url;
    }

    public String getWebPlatform() {
        return webPlatform;
    }
}
