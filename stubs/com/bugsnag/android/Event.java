// Stand-in for Bugsnag 5.x (bugsnag-android): an error report.
package com.bugsnag.android;

public class Event {

    Severity severity = Severity.WARNING;

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }
}
