/*
 * Tracks the last resumed activity in one static weak reference shared by all instances, so the
 * reference never keeps a closed screen alive. Destroying a different activity leaves the
 * reference as it is.
 */
package com.drarerex.frame.provider.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in the foreground (the one resumed last).
 */
public class FrameActivityManager {

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
