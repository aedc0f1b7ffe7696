/*
 * Builds the Firebase Realtime Database reference for an item's polls under an event.
 * getParentReference holds the choice of owner and is package-visible, so QAHelper reuses it for
 * questions.
 */
package com.zalviren.carbon.provider.helper;

import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseReference;

public class PollingHelper {

    /**
     * event_dependent/{eventId}/poll/ then live_stream/{id}, session/{id} or component/{id}, the
     * closest parent first.
     */
    @Nullable
    public static DatabaseReference getComponentPollingReference(@Nullable DatabaseReference databaseReferenceEventDependent,
                                                                 long eventId, long componentId,
                                                                 @Nullable Long sessionId, @Nullable Long liveStreamId) {
        // A null root gives null, so callers must check the result.
        if (databaseReferenceEventDependent == null) return null;
        return getParentReference(databaseReferenceEventDependent.child(String.valueOf(eventId)).child("poll"),
                componentId, sessionId, liveStreamId);
    }

    static DatabaseReference getParentReference(DatabaseReference reference, long componentId,
                                                @Nullable Long sessionId, @Nullable Long liveStreamId) {
        // A live stream beats a session and a session beats the component. liveStreamId 7 with
        // sessionId 3 ends in live_stream/7, and sessionId 3 is not used.
        if (liveStreamId != null) return reference.child("live_stream").child(String.valueOf(liveStreamId));
        if (sessionId != null) return reference.child("session").child(String.valueOf(sessionId));
        return reference.child("component").child(String.valueOf(componentId));
    }
}
