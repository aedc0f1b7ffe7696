package com.drarerex.frame.provider.helper;

/**
 * Leaves breadcrumbs and reports handled exceptions. Written to the log for now.
 */
public final class BreadcrumbHelper {

    private BreadcrumbHelper() {
    }

    public static void leaveBreadcrumb(String tag, String message) {
        Logger.log(tag, message);
    }

    public static void logWarning(String tag, String message, Throwable throwable) {
        Logger.warn(tag, message + ": " + throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }
}
