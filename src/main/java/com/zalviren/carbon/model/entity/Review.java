/*
 * Stores one piece of feedback in Realm with its event, user, trigger type and submit time, mapped
 * to JSON keys by Gson. appOpinion can be set only through the constructor. The other fields are
 * set one by one, and none can be read back here.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Review extends RealmObject {

    @SerializedName("app_opinion")
    private boolean appOpinion;

    @SerializedName("event_id")
    private long eventId;

    @SerializedName("user_id")
    private long userId;

    private String feedback;

    @SerializedName("trigger_type")
    private String triggerType;

    @SerializedName("submit_time")
    private long submitTime;

    public Review() {
    }

    public Review(boolean appOpinion) {
        this.appOpinion = appOpinion;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }
}
