// Stand-in for Bugsnag 5.x (bugsnag-android): error severity.
package com.bugsnag.android;

public enum Severity {
    ERROR, WARNING, INFO
}
