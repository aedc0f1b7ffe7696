/*
 * Realm-stored announcement that appears in global search as type 2, in the feed as type 3, and as
 * an internal link target. Its component is found by componentId, either as a copy detached from a
 * short-lived default Realm or as a live object from a Realm the caller supplies.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.base.WhatsUpItem;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Announcement extends RealmObject implements GlobalSearchItem, WhatsUpItem, InternalLinkItem {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    private String title;

    /**
     * The JSON key message maps to the body field.
     */
    @SerializedName("message")
    private String body;

    @SerializedName("post_time")
    private int postTime;

    private String url;

    @SerializedName("target_type")
    private String targetType;

    @SerializedName("target_id")
    private long targetId;

    public Announcement() {
    }

    public Announcement(long id) {
        this.id = id;
    }

    /**
     * Returns a detached copy, or null, so the result stays usable after the Realm opened by
     * Component.getComponent is closed.
     */
    public Component getComponent() {
        return Component.getComponent(componentId);
    }

    /**
     * Returns a managed object tied to the given Realm, which is valid only while that Realm is
     * open and only on its thread.
     */
    public Component getComponent(Realm realm) {
        return realm.where(Component.class).equalTo("id", componentId).findFirst();
    }

    @Override
    public int getSearchItemType() {
        return 2;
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

    public int getPostTime() {
        return postTime;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Announcements carry no web platform, so this is null.
     */
    @Override
    public String getWebPlatform() {
        return null;
    }

    @Override
    public long getTargetId() {
        return targetId;
    }

    @Override
    public String getTargetType() {
        return targetType;
    }
}
