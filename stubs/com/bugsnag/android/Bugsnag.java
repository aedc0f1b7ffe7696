// Stand-in for Bugsnag 5.x (bugsnag-android; 4.22.3 is served but lacks OnErrorCallback/Event).
// No error service here: a report that its callback keeps is written to the log. The user id
// defaults to an id made for this installation run, as Bugsnag's defaults to the device id.
package com.bugsnag.android;

import android.util.Log;

import java.util.UUID;

public final class Bugsnag {

    private static User user = new User(UUID.randomUUID().toString(), null, null);

    private Bugsnag() {
    }

    public static void notify(Throwable exception, OnErrorCallback onError) {
        Event event = new Event();
        if (onError == null || onError.onError(event)) {
            Log.println(event.severity == Severity.ERROR ? Log.ERROR : Log.INFO, "Bugsnag",
                    event.severity + " for " + getUser() + ": " + Log.getStackTraceString(exception));
        }
    }

    public static synchronized void setUser(String id, String email, String name) {
        user = new User(id, email, name);
    }

    public static synchronized User getUser() {
        return user;
    }
}
