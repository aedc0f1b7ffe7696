/*
 * Reads app details: the version name from the package manager, using the context from
 * ResourceHelper, and the default locale's language code.
 */
package com.drarerex.frame.provider.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class AppInfoHelper {

    public static String getVersionName() {
        Context context = ResourceHelper.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package lookup fails.
            return "";
        }
    }

    /**
     * @return the language the app runs in, as its code ("en").
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
