/*
 * Keeps a chat clock that follows the Realtime Database server. correctServerDiffAsync reads the
 * server offset once into a shared volatile field, and getNowForChat adds that offset to the
 * device clock, so later timestamps line up with the server once the read has completed. The class
 * also builds the dotted path of a last-message field and maps users to their uids.
 */
package com.zalviren.carbon.provider.helper;

import com.zalviren.carbon.model.entity.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class ChatHelper {

    private static final String SERVER_TIME_OFFSET_PATH = ".info/serverTimeOffset";
    private static final String LAST_MESSAGE = "last_message";

    /**
     * Server time minus device time, in milliseconds, as the Realtime Database last reported it.
     */
    private static volatile long serverDiff;

    /**
     * Until an offset has been read the diff is 0 and this returns plain device time; with device
     * time 1000 and offset 250 it returns 1250.
     */
    public static long getNowForChat() {
        return System.currentTimeMillis() + serverDiff;
    }

    public static Completable correctServerDiffAsync() {
        return Completable.create(emitter -> FirebaseDatabase.getInstance().getReference(SERVER_TIME_OFFSET_PATH)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Long offset = dataSnapshot.getValue(Long.class);
                        // A missing value keeps the diff from an earlier read.
                        if (offset != null) serverDiff = offset;
                        emitter.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read still completes, so callers go on with the diff they
                        // already had; this Completable never signals an error.
                        emitter.onComplete();
                    }
                }));
    }

    public static String getLastMessageInnerFieldPath(String field) {
        // For example, "text" gives "last_message.text".
        return LAST_MESSAGE + "." + field;
    }

    public static Single<List<String>> getMemberUids(List<User> users) {
        return Single.fromCallable(() -> {
            List<String> uids = new ArrayList<>();
            for (User user : users) {
                uids.add(user.getUid());
            }
            return uids;
        });
    }
}
