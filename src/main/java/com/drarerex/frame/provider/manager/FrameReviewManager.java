package com.drarerex.frame.provider.manager;

import android.content.Context;

import com.drarerex.frame.provider.helper.ResourceHelper;

public final class FrameReviewManager {

    private FrameReviewManager() {
    }

    /**
     * Opens the app's page in the store app, or on the web without one.
     */
    public static void openGooglePlayStore() {
        Context context = ResourceHelper.getContext();
        String marketUri = "market://details?id=" + context.getPackageName();
        String uri = OpenUriProvider.isSchemeAvailable(marketUri) ? marketUri
                : "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        new OpenUriProvider().openUrl(uri);
    }
}
