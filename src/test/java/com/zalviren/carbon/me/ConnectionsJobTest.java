/*
 * Tests the connection and meeting screens reached from the Me page, checking the backend tables
 * through MeProbe and the app's Realm store. The test lists stored requests offline, accepts an
 * incoming request, requests a meeting and checks the stored fields, then has the other user
 * answer it through LiveProbe. It ends by declining a meeting, removing a connection, and
 * declining a new incoming request.
 */
package com.zalviren.carbon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.realtime.UserBoard;
import com.zalviren.carbon.view.home.pages.connections.ConnectionListToolbarFragment;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import backend.LiveProbe;
import backend.MeProbe;
import io.realm.Realm;

/** J38 connections and meetings: requests in and out, accept, connection detail, request and answer a meeting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsJobTest extends MeFlow {

    /**
     * Returns the first row of the table whose key holds the given value as text, or null when no
     * row matches; a row without the key is skipped.
     */
    static JsonObject row(String table, String key, String value) {
        for (JsonObject row : MeProbe.all(table)) {
            if (row.has(key) && value.equals(row.get(key).getAsString())) {
                return row;
            }
        }
        return null;
    }

    /** The time up to which my app has taken in my meeting records. */
    static long meetingBoard() {
        // Builds the realtime-database reference for user 1's meeting board, and its string form
        // is the id under which the app stores that board in Realm.
        String board = FirebaseDatabase.getInstance().getReference(RuntimeEnvironment.getApplication().getString(R.string.realtime_database_ref))
                .child("v4").child("user_dependent").child("1").child("meeting").child("board").child("1").toString();
        try (Realm realm = Realm.getDefaultInstance()) {
            UserBoard row = realm.where(UserBoard.class).equalTo("id", board).findFirst();
            // 0 stands for a board the app has not taken in yet, so a wait on it keeps polling.
            return row == null ? 0 : row.getTimestamp();
        }
    }

    /**
     * Opens the given Me row's connection list, taps the named person and returns the detail view
     * once it shows that name.
     */
    static View open(Activity home, int meRow, String name) {
        click(me(home), meRow);
        View list = shown(home, ConnectionListToolbarFragment.class).requireView();
        waitFor(list, name);
        clickText(list, name);
        View detail = shown(home, ConnectionDetailToolbarFragment.class).requireView();
        waitFor(detail, name);
        return detail;
    }

    @Test
    public void requestsDetailAndMeetings() throws Exception {
        Activity home = logIn("maya@example.com", "secret1");
        // offline, the stored requests are listed
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the outgoing list must still show requests the app has stored.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        click(me(home), R.id.text_me_outgoing);
        waitFor(page(home, ConnectionListToolbarFragment.class).requireView(), "Tom Okafor");
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);

        View priya = open(home, R.id.text_me_incoming, "Priya Nair");
        waitFor(priya, home.getString(R.string.connection_accept));
        click(priya, R.id.text_connection_action);
        // Accepting the incoming request sets connection row 2 to accepted on the backend.
        assertTrue(waitUntil(() -> "accepted".equals(row("connection", "id", "2").get("status").getAsString()), 5_000));
        click(priya, R.id.text_request_meeting);
        AlertDialog request = (AlertDialog) dialog();
        request.findViewById(R.id.text_meeting_request_date).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(2027, Calendar.MARCH, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        request.findViewById(R.id.text_meeting_request_time).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) request.findViewById(R.id.edit_meeting_location)).setText("Pier 4");
        ((EditText) request.findViewById(R.id.edit_meeting_duration)).setText("45");
        ((EditText) find(request.getWindow().getDecorView(), EditText.class, null)).setText("Design review");
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> row("meeting", "name", "Design review") != null, 5_000));
        JsonObject meeting = row("meeting", "name", "Design review");
        // The expected start is built in the device's zone, and clear zeroes the seconds and
        // milliseconds so that it matches the picked minute exactly.
        Calendar start = Calendar.getInstance(TimeZone.getDefault());
        start.clear();
        start.set(2027, Calendar.MARCH, 15, 14, 30);
        // The meeting targets user 3, whose detail page the request was made from.
        assertEquals(3, meeting.get("target_id").getAsLong());
        // start_time is kept in whole seconds, so the expected millisecond value is divided by
        // 1000.
        assertEquals(start.getTimeInMillis() / 1000, meeting.get("start_time").getAsLong());
        assertEquals("Pier 4", meeting.get("location").getAsString());
        // The 45 minutes entered are stored as seconds: 45 × 60 = 2700.
        assertEquals(2700, meeting.get("duration").getAsLong());
        assertEquals(TimeZone.getDefault().getID(), meeting.get("timezone").getAsString());

        waitFor(priya, home.getString(R.string.connection_meeting_pending));
        clickText(priya, "Design review");
        // Tapping one's own pending request opens no answer dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // my app has taken in my request's own change record (its meeting board reached it) before Priya answers
        assertTrue(waitUntil(() -> meetingBoard() >= meeting.get("_updated").getAsLong(), 5_000));
        // The other user accepts through the backend, which must answer with HTTP status 200, and
        // the detail page then has to show the accepted state.
        assertEquals(200, LiveProbe.postAs("priya@example.com", "meetings/respond", "{\"meeting_id\":" + meeting.get("id") + ",\"accept\":true}"));
        waitFor(priya, home.getString(R.string.connection_meeting_accepted));

        // Meeting 1 is set back to pending so that tapping it offers the answer dialog, whose
        // negative button declines it.
        row("meeting", "id", "1").addProperty("status", "pending");
        View jonas = open(home, R.id.text_me_connections, "Jonas Berg");
        waitFor(jonas, "Coffee chat");
        clickText(jonas, "Coffee chat");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitUntil(() -> "declined".equals(row("meeting", "id", "1").get("status").getAsString()), 5_000));

        ConnectionDetailToolbarFragment detail = page(home, ConnectionDetailToolbarFragment.class);
        // Declining from an accepted connection's detail closes the page and drops the person from
        // the list.
        click(jonas, R.id.text_connection_decline);
        assertTrue(waitUntil(() -> !detail.isAdded(), 5_000));
        View list = shown(home, ConnectionListToolbarFragment.class).requireView();
        assertTrue(waitUntil(() -> find(list, TextView.class, "Jonas Berg") == null, 5_000));

        // The other user sends a new request to user 1, which has to appear among the incoming
        // requests.
        assertEquals(200, LiveProbe.postAs("jonas@example.com", "v4/connections", "{\"user_id\":1}"));
        home.onBackPressed();
        View incoming = open(home, R.id.text_me_incoming, "Jonas Berg");
        waitFor(incoming, home.getString(R.string.connection_decline));
        ConnectionDetailToolbarFragment declined = page(home, ConnectionDetailToolbarFragment.class);
        click(incoming, R.id.text_connection_decline);
        // Declining the incoming request closes its page and deletes the connection row whose
        // source_id is 2.
        assertTrue(waitUntil(() -> !declined.isAdded() && row("connection", "source_id", "2") == null, 5_000));
        View requests = shown(home, ConnectionListToolbarFragment.class).requireView();
        assertTrue(waitUntil(() -> find(requests, TextView.class, "Jonas Berg") == null, 5_000));
    }
}
