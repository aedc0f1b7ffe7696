/*
 * Shows a dialog that explains a refused permission. Its settings button opens the system details
 * screen for this app, addressed by a package URI built from the app's package name.
 */
package com.drarerex.frame.provider.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.drarerex.frame.R;

public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Tells the user that a permission was refused for good and offers the app's settings, where
     * it can be given.
     */
    public static void onPermanentlyDenied(Activity activity) {
        // Does nothing for a missing or finishing activity, since no dialog should be shown on an
        // activity that is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.frame_permission_title)
                .setMessage(R.string.frame_permission_message)
                .setPositiveButton(R.string.frame_permission_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
