package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.base.WhatsUpItem;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Announcement extends RealmObject implements GlobalSearchItem, WhatsUpItem {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    private String title;

    @SerializedName("message")
    private String body;

    @SerializedName("post_time")
    private long postTime;

    public Announcement() {
    }

    public Announcement(long id) {
        this.id = id;
    }

    public Component getComponent() {
        return Component.getComponent(componentId);
    }

    public Component getComponent(Realm realm) {
        return realm.where(Component.class).equalTo("id", componentId).findFirst();
    }

    @Override
    public int getSearchItemType() {
        return 0;
    }

    @Override
    public int getWhatsUpType() {
        return 3;
    }

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public long getPostTime() {
        return postTime;
    }
}
