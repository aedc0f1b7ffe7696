/*
 * Subclasses override the child callbacks, calling super to keep the debug line with the snapshot,
 * and pass slow work to executeRunnable so it leaves the thread Firebase calls back on.
 * onCancelled logs under the same tag, but at error level.
 */
package com.zalviren.carbon.provider.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.drarerex.frame.provider.helper.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A child listener that logs every callback and runs its work one task at a time, in arrival
 * order, off the caller's thread.
 */
public abstract class CarbonChildEventListener implements ChildEventListener {

    private final String tag;
    /**
     * There is one worker thread per listener instance, so tasks from one listener never overlap,
     * while separate listeners run side by side.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public CarbonChildEventListener(String tag) {
        this.tag = tag;
    }

    protected void executeRunnable(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
        Logger.debug(tag, "onChildAdded() called with: dataSnapshot = [" + dataSnapshot + "]");
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
        Logger.debug(tag, "onChildChanged() called with: dataSnapshot = [" + dataSnapshot + "]");
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
        Logger.debug(tag, "onChildRemoved() called with: dataSnapshot = [" + dataSnapshot + "]");
    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
        Logger.debug(tag, "onChildMoved() called with: dataSnapshot = [" + dataSnapshot + "]");
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // toException() turns the database error into a throwable, so the logger can record its
        // message and stack trace.
        Logger.error(tag, "onCancelled() called", databaseError.toException());
    }
}
