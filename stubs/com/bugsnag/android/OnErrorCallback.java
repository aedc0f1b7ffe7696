// Stand-in for Bugsnag 5.x (bugsnag-android): runs before an error is delivered; false drops it.
package com.bugsnag.android;

public interface OnErrorCallback {
    boolean onError(Event event);
}
