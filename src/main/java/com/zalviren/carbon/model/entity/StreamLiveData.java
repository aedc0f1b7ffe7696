/*
 * Live-stream entry stored in Realm and exposed through StreamItem. It reports itself as not
 * recording and finds its session through the stored session id.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.StreamItem;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StreamLiveData extends RealmObject implements StreamItem {

    @PrimaryKey
    private long id;

    @SerializedName("session_id")
    private long sessionId;

    private String url;

    @SerializedName("provider_type")
    private String providerType;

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
        return 2;
    }

    @Override
    public long getStreamId() {
        return id;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    /**
     * Opens the default Realm and finds the Session whose id matches sessionId. It returns a
     * detached copy, so the result stays usable after the try block closes the Realm, and null
     * when no session matches.
     */
    @Override
    public Session getParentSession() {
        try (Realm realm = Realm.getDefaultInstance()) {
            Session session = realm.where(Session.class).equalTo("id", sessionId).findFirst();
            return session != null ? realm.copyFromRealm(session) : null;
        }
    }

    @Override
    public LiveStream getParentLiveStream() {
        return null;
    }

    /**
     * Called from the StreamData constructor. It makes id and sessionId equal, so Realm keeps at
     * most one live entry per session.
     */
    void setSessionId(long sessionId) {
        this.id = sessionId;
        this.sessionId = sessionId;
    }

    public String getUrl() {
        return url;
    }
}
