/*
 * Checks that starting the app signed in makes Segment's client queue an identify call holding the
 * user's id, email, platform and the app's app_id. segmentQueue joins every file in the app's
 * private Segment queue directory so a test can search the queued JSON as one string. A local
 * BackendServer answers the app's API on the port of api_base_url while the test runs.
 */
package com.zalviren.carbon.core;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.view.splash.SplashJobTest;
import com.zalviren.carbon.view.splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * J40: CarbonApp sets Segment up, and what the start tracks reaches its client, which queues it on
 * disk for upload (there is no Segment server here).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    public static String segmentQueue(Context context) throws Exception {
        // Joins the contents of every file as UTF-8 text in the order listFiles gives, with no
        // separator between files.
        StringBuilder queued = new StringBuilder();
        // getDir creates the directory when it is missing, so an app that has queued nothing
        // yields an empty string.
        File[] files = context.getDir("segment-disk-queue", Context.MODE_PRIVATE).listFiles();
        // listFiles returns null on an I/O error, which is treated like an empty directory.
        for (File file : files == null ? new File[0] : files) {
            queued.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return queued.toString();
    }

    @Test
    public void startIdentifiesTheSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server takes the port of the app's configured API address, so the app's requests
        // reach it.
        BackendServer backend = BackendServer.start(URI.create(app.getString(R.string.api_base_url)).getPort());
        try {
            // Stores a signed-in session before the splash starts, so the start runs as a
            // signed-in user.
            SplashJobTest.storeSession();
            StartApp.waitForNext(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 15000);

            String queued = "";
            // Ticks the app up to 250 times, stopping early once the user id shows up in the
            // queue.
            for (int i = 0; i < 250 && !queued.contains("\"userId\":\"1\""); i++) {
                StartApp.tick();
                queued = segmentQueue(app);
            }
            assertTrue(queued, queued.contains("\"type\":\"identify\""));
            assertTrue(queued, queued.contains("\"userId\":\"1\""));
            assertTrue(queued, queued.contains("\"email\":\"maya@example.com\""));
            assertTrue(queued, queued.contains("\"platform\":\"android\""));
            assertTrue(queued, queued.contains("\"app_id\":" + app.getResources().getInteger(R.integer.app_id)));
        } finally {
            backend.stop();
        }
    }
}
