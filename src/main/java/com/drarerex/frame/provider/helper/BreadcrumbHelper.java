/*
 * Routes messages to Logger, and for warnings and exceptions also sends the throwable to Bugsnag
 * with the matching severity. Returning true from each callback lets Bugsnag send the report.
 */
package com.drarerex.frame.provider.helper;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Severity;

/**
 * Leaves breadcrumbs in the log and reports handled exceptions to Bugsnag.
 */
public final class BreadcrumbHelper {

    private BreadcrumbHelper() {
    }

    public static void leaveBreadcrumb(String tag, String message) {
        Logger.log(tag, message);
    }

    public static void logWarning(String tag, String message, Throwable throwable) {
        // The throwable goes into the log only as its string, without a stack trace; Bugsnag still
        // receives the whole throwable.
        Logger.warn(tag, message + ": " + throwable);
        Bugsnag.notify(throwable, event -> {
            event.setSeverity(Severity.WARNING);
            return true;
        });
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
        Bugsnag.notify(throwable, event -> {
            event.setSeverity(Severity.ERROR);
            return true;
        });
    }
}
