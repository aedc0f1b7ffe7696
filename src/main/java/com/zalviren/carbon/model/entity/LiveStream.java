package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LiveStream extends RealmObject {
    @PrimaryKey
    private long id;
    @SerializedName("component_id")
    private long componentId;
    @SerializedName("is_chat_enabled")
    private boolean isChatEnabled;
    @SerializedName("is_qa_enabled")
    private boolean isQaEnabled;
    @SerializedName("is_polling_enabled")
    private boolean isPollingEnabled;

    public LiveStream() {
    }

    public LiveStream(long id) {
        this.id = id;
    }

    public boolean isChatActive() {
        return isChatEnabled;
    }

    public boolean isQandAActive() {
        return isQaEnabled;
    }

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
    }
}
