/*
 * Realm entity for a live stream of a component. It serves both as a StreamItem for playback and
 * as an AttendeeInteractionItem for chat, Q&A and polls. It is its own parent live stream, has no
 * parent session, is never a recording and reports stream caller 1. Its id is used as both the
 * stream id and the interactor id, and the interactor title is the name of the component looked up
 * by componentId.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.AttendeeInteractionItem;
import com.zalviren.carbon.model.base.StreamItem;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LiveStream extends RealmObject implements StreamItem, AttendeeInteractionItem {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    /**
     * The JSON key stream_url is stored in url and returned by getStreamUrl.
     */
    @SerializedName("stream_url")
    private String url;

    @SerializedName("provider_type")
    private String providerType;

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

    public Component getComponent() {
        return Component.getComponent(componentId);
    }

    @Override
    public String getStreamUrl() {
        return url;
    }

    @Override
    public String getProviderTypeOfStream() {
        return providerType;
    }

    @Override
    public int getStreamCaller() {
        return 1;
    }

    @Override
    public long getStreamId() {
        return id;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public Session getParentSession() {
        return null;
    }

    @Override
    public LiveStream getParentLiveStream() {
        return this;
    }

    @Override
    public String getInteractorTitle() {
        // Resolves the component from componentId each time it is called; returns null when no
        // component is found.
        Component component = getComponent();
        return component != null ? component.getName() : null;
    }

    @Override
    public long getInteractorId() {
        return id;
    }

    @Override
    public long getInteractorComponentId() {
        return componentId;
    }

    @Override
    public boolean isChatActive() {
        return isChatEnabled;
    }

    @Override
    public boolean isQandAActive() {
        return isQaEnabled;
    }

    @Override
    public boolean isPollActive() {
        return isPollingEnabled;
    }

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
    }
}
