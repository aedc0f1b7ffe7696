package com.drarerex.frame.provider.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.helper.SnackbarHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Opens links in the app that handles them, and builds links.
 */
public class OpenUriProvider {

    public static final String TAG = OpenUriProvider.class.getSimpleName();
    public static final String ENCODE_CHAR_SET = "UTF-8";

    /**
     * Opens the link from the foreground screen, or from the application when there is none.
     */
    public void openUrl(String url) {
        Activity activity = new FrameActivityManager().getCurrentActivity();
        openUri(activity != null ? activity : ResourceHelper.getContext(), url);
    }

    public static void openUri(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "openUri: no app for " + url, e);
            SnackbarHelper.showSnackbar(context.getString(R.string.frame_no_app_found), 0L, true);
        }
    }

    /**
     * Opens the place in a maps app.
     */
    public static void openMap(Context context, String latitude, String longitude, String name) {
        String query = latitude + "," + longitude + (name != null ? "(" + Uri.encode(name) + ")" : "");
        openUri(context, "geo:" + latitude + "," + longitude + "?q=" + query);
    }

    /**
     * @return true when an installed app opens links of this scheme.
     */
    public static boolean isSchemeAvailable(String uriPrefix) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriPrefix));
        return intent.resolveActivity(ResourceHelper.getContext().getPackageManager()) != null;
    }

    /**
     * @return the app link when an app handles it, otherwise the web link.
     */
    public static String checkUri(String appUri, String webUri) {
        return isSchemeAvailable(appUri) ? appUri : webUri;
    }

    /**
     * @return the url with the parameters added to its query, encoded.
     */
    public static String appendQueryParameters(String url, Map<String, String> parameters) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    public static String buildUrl(String url, Map<String, String> parameters) {
        return appendQueryParameters(url, parameters);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, ENCODE_CHAR_SET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
