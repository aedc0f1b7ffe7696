/*
 * Opens the info action on the events home toolbar and checks the learn-more screen's two links.
 * The help-centre row must start a view of the configured help URL. The refer-a-friend row must
 * start a URL that begins with the referral address and carries the signed-in user's first name
 * and URL-encoded email. After the referral, the test polls the analytics disk queue, read
 * straight from the app's private directory by segmentQueue, until it holds an "App Referred"
 * event.
 */
package com.zalviren.carbon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zalviren.carbon.R;
import com.zalviren.carbon.view.event.learnmore.LearnMoreActivity;
import com.zalviren.carbon.view.event.learnmore.LearnMoreToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** J39 learn more from the events home: help centre, refer a friend (the link carries me; Segment hears of it). */
@RunWith(RobolectricTestRunner.class)
public class LearnMoreJobTest extends MeFlow {

    /**
     * Joins the text of every file in the private "segment-disk-queue" directory as UTF-8, so a
     * caller can search for an event name however events are split across files. A null listing
     * gives an empty string, and a read failure fails the test as an AssertionError.
     */
    static String segmentQueue(Context context) {
        StringBuilder queued = new StringBuilder();
        File[] files = context.getDir("segment-disk-queue", Context.MODE_PRIVATE).listFiles();
        try {
            for (File file : files == null ? new File[0] : files) {
                queued.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return queued.toString();
    }

    @Test
    public void helpCentreAndReferAFriend() {
        Activity home = logIn("maya@example.com", "secret1");
        View events = page(home, EventsHomeToolbarFragment.class).requireView();
        ((Toolbar) find(events, Toolbar.class, null)).getMenu().performIdentifierAction(R.id.action_info, 0);
        Activity learnMore = open(next(home));
        assertEquals(LearnMoreActivity.class, learnMore.getClass());
        View page = page(learnMore, LearnMoreToolbarFragment.class).requireView();

        clickText(page, learnMore.getString(R.string.learn_more_app_help_center_title));
        // started drains the recorded launches, so this click's intents are checked apart from the
        // referral's; anyMatch allows other intents to be started alongside.
        assertTrue(started(learnMore).stream().map(Intent::getDataString)
                .anyMatch(learnMore.getString(R.string.events_app_help_center_url)::equals));

        clickText(page, learnMore.getString(R.string.events_popup_refer_socio_action));
        List<Intent> opened = started(learnMore);
        assertTrue(opened.stream().map(Intent::getDataString).anyMatch(url -> url.startsWith(learnMore.getString(R.string.events_refer_socio_url))
                && url.contains("Maya") && url.contains("maya%40example.com")));
        // The event reaches disk asynchronously, hence the poll for up to 5,000 ms instead of a
        // single read.
        assertTrue(waitUntil(() -> segmentQueue(learnMore).contains("App Referred"), 5_000));
    }
}
