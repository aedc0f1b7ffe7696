package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.StreamItem;

import com.squareup.moshi.Json;

import io.realm.RealmObject;

public class StreamLiveData extends RealmObject implements StreamItem {
    private String url;
    @Json(name = "provider_type")
    private String providerType;
    @Json(name = "stream_caller")
    private String streamCaller;
    @Json(name = "stream_id")
    private String streamId;
    @Json(name = "is_recording")
    private boolean isRecording;

    @Override
    public String getStreamUrl() {
        return url;
    }

    @Override
    public String getProviderTypeOfStream() {
        return providerType;
    }

    @Override
    public String getStreamCaller() {
        return streamCaller;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    public String getUrl() {
        return url;
    }
}
