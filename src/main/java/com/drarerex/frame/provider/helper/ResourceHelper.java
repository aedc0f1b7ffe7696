/*
 * Gives static access to the app's resources through one application context, found on first use
 * by calling ActivityThread.currentApplication through reflection and then cached. Each getter
 * goes through getContext, so the first resource call pays for the lookup and later calls reuse
 * the field. Colors and drawables are resolved through ContextCompat with that context, and the
 * rest through its Resources.
 */
package com.drarerex.frame.provider.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ArrayRes;
import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * Resources of the running application, for code that has no context at hand.
 */
public final class ResourceHelper {

    /**
     * Set once by getContext and then kept for the process. It holds the application context, not
     * an activity.
     */
    private static Context context;

    private ResourceHelper() {
    }

    /**
     * The application context, taken from the running process on first use.
     */
    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    public static synchronized Context getContext() {
        // Because the method is synchronized, concurrent first calls run the reflective lookup
        // once and all of them see the same context.
        if (context == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                context = ((Context) application).getApplicationContext();
            } catch (ReflectiveOperationException e) {
                // A failed reflective call becomes an unchecked exception, so callers need no try
                // block.
                throw new IllegalStateException("No application is running", e);
            }
        }
        return context;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    public static String getFormattedString(@StringRes int resId, Object... args) {
        // The args fill the string's format placeholders in order.
        return getResources().getString(resId, args);
    }

    public static String[] getStringArray(@ArrayRes int resId) {
        return getResources().getStringArray(resId);
    }

    public static boolean getBoolean(@BoolRes int resId) {
        return getResources().getBoolean(resId);
    }

    public static int getInteger(@IntegerRes int resId) {
        return getResources().getInteger(resId);
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static float getDimension(@DimenRes int resId) {
        return getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    /**
     * @return the drawable of that name in the app's package, or null if there is none.
     */
    @SuppressLint("DiscouragedApi")
    public static Drawable getDrawableByName(String name) {
        // getIdentifier returns 0 when the package has no drawable of that name, and that case is
        // mapped to null below.
        int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        return resId == 0 ? null : getDrawable(resId);
    }

    public static String getQuantityString(@PluralsRes int resId, int quantity, Object... args) {
        return getResources().getQuantityString(resId, quantity, args);
    }
}
