/*
 * Realm-stored feature module of an event, with type ids, display order, a picture, feature
 * switches and optional settings. Its package-level static lookups open the default Realm, find
 * one Component or Event by id, and return a detached copy so the result outlives the closed
 * Realm; Announcement and Attendee rely on them. The overloads that take a Realm return live
 * objects instead.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Component extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("event_id")
    private long eventId;

    @SerializedName("type_id")
    private int typeId;

    private String name;

    @SerializedName("order_value")
    private int orderValue;

    @SerializedName("is_show_participants_on_agenda")
    private boolean isShowParticipantsOnAgenda;

    @SerializedName("feature_type_id")
    private int featureTypeId;

    @SerializedName("picture_url")
    private String pictureUrl;

    @SerializedName("is_viewer_count_enabled")
    private boolean isViewerCountEnabled;

    @SerializedName("is_review_enabled")
    private boolean isReviewEnabled;

    @SerializedName("is_rate_anonymously_enabled")
    private boolean isRateAnonymouslyEnabled;

    /**
     * Optional embedded settings; a null value is read as not hidden.
     */
    private ComponentSettings settings;

    static Component getComponent(long componentId) {
        // try-with-resources closes the Realm even when the query throws, so each call opens and
        // releases exactly one instance.
        try (Realm realm = Realm.getDefaultInstance()) {
            Component component = realm.where(Component.class).equalTo("id", componentId).findFirst();
            // copyFromRealm makes an unmanaged copy because a managed object stops being valid
            // once the Realm closes. A missing id gives null.
            return component != null ? realm.copyFromRealm(component) : null;
        }
    }

    /**
     * Same pattern as getComponent: an unmanaged copy of the event, or null when no event has this
     * id.
     */
    static Event getEvent(long eventId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Event event = realm.where(Event.class).equalTo("id", eventId).findFirst();
            return event != null ? realm.copyFromRealm(event) : null;
        }
    }

    public Event getEvent() {
        return getEvent(eventId);
    }

    public Event getEvent(Realm realm) {
        // Live, managed result that is valid only while the given Realm stays open.
        return realm.where(Event.class).equalTo("id", eventId).findFirst();
    }

    public boolean isHidden() {
        // Hidden only when settings exist and mark the component hidden.
        return settings != null && settings.isHidden();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }

    public boolean isShowParticipantsOnAgenda() {
        return isShowParticipantsOnAgenda;
    }

    public int getFeatureTypeId() {
        return featureTypeId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public boolean isViewerCountEnabled() {
        return isViewerCountEnabled;
    }

    public boolean isReviewEnabled() {
        return isReviewEnabled;
    }

    public boolean isRateAnonymouslyEnabled() {
        return isRateAnonymouslyEnabled;
    }
}
