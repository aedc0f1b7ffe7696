/*
 * Builds Firebase Realtime Database references for Q&A. One item is reached by its id under qa,
 * and an owner's question list under question, with the owner picked by PollingHelper's rule.
 */
package com.zalviren.carbon.provider.helper;

import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseReference;

public class QAHelper {

    /**
     * event_dependent/{eventId}/qa/{qaId}.
     */
    public static DatabaseReference getQaItemDatabaseReference(DatabaseReference databaseReferenceEventDependent,
                                                               long eventId, long qaId) {
        // Unlike the list method, this one does not check the root for null, so a null root throws
        // on the child call.
        return databaseReferenceEventDependent.child(String.valueOf(eventId)).child("qa").child(String.valueOf(qaId));
    }

    /**
     * event_dependent/{eventId}/question/ then live_stream/{id}, session/{id} or component/{id},
     * the closest parent first.
     */
    @Nullable
    public static DatabaseReference getQaListDatabaseReference(@Nullable DatabaseReference databaseReferenceEventDependent,
                                                               long eventId, long componentId,
                                                               @Nullable Long sessionId, @Nullable Long liveStreamId) {
        if (databaseReferenceEventDependent == null) return null;
        // With eventId 5, no live stream and sessionId 3, the path is {root}/5/question/session/3.
        return PollingHelper.getParentReference(databaseReferenceEventDependent.child(String.valueOf(eventId)).child("question"),
                componentId, sessionId, liveStreamId);
    }
}
