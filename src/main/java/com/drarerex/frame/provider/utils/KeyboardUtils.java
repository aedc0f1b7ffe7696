/*
 * Hides and shows the soft keyboard through the system InputMethodManager. hideKeyboard picks the
 * activity's focused view, or its window's decor view when nothing has focus, and passes it to
 * hideKeyboardFromView, which closes the keyboard tied to that view's window token; a null
 * activity, manager or view makes each method do nothing.
 */
package com.drarerex.frame.provider.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            // The decor view belongs to the same window, so its token still lets the keyboard be
            // hidden when no view holds focus.
            hideKeyboardFromView(activity, view != null ? view : activity.getWindow().getDecorView());
        }
    }

    public static void hideKeyboardFromView(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
