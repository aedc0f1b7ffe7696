/*
 * Turns FLAG_KEEP_SCREEN_ON on or off for an activity's window, so the screen stays awake while
 * the flag is set and may sleep once it is cleared; a null activity is ignored.
 */
package com.drarerex.frame.provider.utils;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowHelper {

    private WindowHelper() {
    }

    public static void keepScreenOn(Activity activity) {
        setKeepScreenOn(activity, true);
    }

    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if (activity == null) {
            return;
        }
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
