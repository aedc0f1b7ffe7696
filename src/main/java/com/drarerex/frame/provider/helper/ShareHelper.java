/*
 * Sends text or an image to a share chooser titled with the frame_share string. An image is first
 * written to the media store so that other apps can read it through its content URI. If that write
 * fails, an error snackbar is shown instead of the chooser.
 */
package com.drarerex.frame.provider.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarerex.frame.R;

/**
 * Hands text or an image to the share sheet.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.frame_share)));
    }

    /**
     * Stores the image in the gallery and shares it, with the text.
     */
    @SuppressWarnings("deprecation")
    public static void shareImage(Activity activity, String text, Bitmap bitmap) {
        // insertImage returns the new item's content URI as a string, or null when the write
        // fails. The text becomes the item's description.
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, activity.getString(R.string.frame_share), text);
        if (path == null) {
            SnackbarHelper.show(activity, activity.getString(R.string.frame_error_generic), true);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.frame_share)));
    }
}
