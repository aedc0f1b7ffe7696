package com.zalviren.carbon.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.firebase.auth.FirebaseAuth;
import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app as a device starts it, once per test: the manifest's normal permission INTERNET is
 * granted (Robolectric leaves that to the test; Segment needs it), and Segment's client, kept in
 * statics across the tests of one JVM, and Firebase Auth's accounts are dropped as a new install would not have them. Named in
 * robolectric.properties, so every test runs the app this way.
 */
public class TestCarbonApp extends CarbonApp {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        try {
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
            Field auth = FirebaseAuth.class.getDeclaredField("instance");
            auth.setAccessible(true);
            auth.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
