package com.zalviren.carbon.me;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.zalviren.carbon.R;
import com.zalviren.carbon.view.home.pages.connections.ConnectionListToolbarFragment;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.MeProbe;

/** J38 connections and meetings: requests in and out, accept, connection detail, request and answer a meeting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsJobTest extends MeFlow {

    static JsonObject row(String table, String key, String value) {
        for (JsonObject row : MeProbe.all(table)) {
            if (row.has(key) && value.equals(row.get(key).getAsString())) {
                return row;
            }
        }
        return null;
    }

    static View open(Activity home, int meRow, String name) {
        click(me(home), meRow);
        View list = page(home, ConnectionListToolbarFragment.class).requireView();
        waitFor(list, name);
        clickText(list, name);
        View detail = page(home, ConnectionDetailToolbarFragment.class).requireView();
        waitFor(detail, name);
        return detail;
    }

    @Test
    public void requestsDetailAndMeetings() {
        Activity home = logIn("maya@example.com", "secret1");
        click(me(home), R.id.text_me_outgoing);
        waitFor(page(home, ConnectionListToolbarFragment.class).requireView(), "Tom Okafor");

        View priya = open(home, R.id.text_me_incoming, "Priya Nair");
        waitFor(priya, home.getString(R.string.connection_accept));
        click(priya, R.id.text_connection_action);
        assertTrue(waitUntil(() -> "accepted".equals(row("connection", "id", "2").get("status").getAsString()), 5_000));
        click(priya, R.id.text_request_meeting);
        answer("Design review");
        assertTrue(waitUntil(() -> row("meeting", "name", "Design review") != null
                && row("meeting", "name", "Design review").get("target_id").getAsLong() == 3, 5_000));

        row("meeting", "id", "1").addProperty("status", "pending");
        View jonas = open(home, R.id.text_me_connections, "Jonas Berg");
        waitFor(jonas, "Coffee chat");
        clickText(jonas, "Coffee chat");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitUntil(() -> "declined".equals(row("meeting", "id", "1").get("status").getAsString()), 5_000));
    }
}
