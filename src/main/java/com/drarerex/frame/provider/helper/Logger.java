/*
 * Wraps android.util.Log at the debug, info, warn and error levels. String.valueOf makes a null
 * message log as the text "null" instead of being passed on as null.
 */
package com.drarerex.frame.provider.helper;

import android.util.Log;

/**
 * The framework's log: one place for the levels the app writes.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
