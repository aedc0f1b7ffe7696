package com.drarerex.frame.provider.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.manager.FrameActivityManager;
import com.google.android.material.snackbar.Snackbar;

/**
 * Snackbars on the foreground activity, for code that has no view at hand.
 */
public final class SnackbarHelper {

    private SnackbarHelper() {
    }

    /**
     * Shows the message after the delay on the activity in the foreground then, so it can outlive
     * a screen that closes right after.
     */
    public static void showSnackbar(String message, Long delayMillis, Boolean isError) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Activity activity = new FrameActivityManager().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                show(activity, message, isError != null && isError);
            }
        }, delayMillis == null ? 0 : delayMillis);
    }

    public static void show(Activity activity, String message, boolean isError) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), String.valueOf(message), Snackbar.LENGTH_LONG);
        if (isError) {
            snackbar.setBackgroundTint(activity.getResources().getColor(R.color.frame_error, activity.getTheme()));
        }
        snackbar.show();
    }
}
