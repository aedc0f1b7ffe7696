/*
 * Realm-stored pair of a live stream and its replay. The three-argument constructor gives each
 * non-null part the session id, which that part also uses as its primary key.
 */
package com.zalviren.carbon.model.entity;

import io.realm.RealmObject;

public class StreamData extends RealmObject {

    private StreamLiveData live;
    private StreamReplayData replay;

    public StreamData() {
    }

    public StreamData(StreamLiveData live, StreamReplayData replay, long sessionId) {
        this.live = live;
        this.replay = replay;
        if (live != null) live.setSessionId(sessionId);
        if (replay != null) replay.setSessionId(sessionId);
    }

    public StreamLiveData getLive() {
        return live;
    }

    public StreamReplayData getReplay() {
        return replay;
    }
}
