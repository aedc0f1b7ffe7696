/*
 * Robolectric tests of an event's people screens, run on a tall screen. Each test signs in through
 * WelcomeFlow's logIn and posts a bus event that opens the landing of event 1. It then taps a
 * component by its label and drives either a session's participant list or the attendee list
 * through their views. Results are checked on screen and in the backend rows that AgendaProbe
 * reads back. The helpers here locate a list row by its text, wait for a text inside a row and
 * pick up the latest shown dialog, and every check polls with waitUntil so asynchronous loads and
 * requests can finish.
 */
package com.zalviren.carbon.agenda;

import static com.zalviren.carbon.agenda.AgendaJobsTest.find;
import static com.zalviren.carbon.agenda.AgendaJobsTest.keynoteBegun;
import static com.zalviren.carbon.agenda.AgendaJobsTest.popup;
import static com.zalviren.carbon.agenda.AgendaJobsTest.shown;
import static com.zalviren.carbon.agenda.AgendaJobsTest.shows;
import static com.zalviren.carbon.agenda.AgendaJobsTest.tap;
import static com.zalviren.carbon.agenda.AgendaJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.core.AnalyticsJobTest;
import com.zalviren.carbon.model.event.OpenEventLandingInHomeActivityEvent;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.detail.ConversationDetailFragment;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agenda.all.AgendaListFragment;
import com.zalviren.carbon.view.home.pages.events.agendadetail.people.SessionParticipantsFragment;
import com.zalviren.carbon.view.home.pages.events.attendeelist.AttendeeListFragment;
import com.zalviren.carbon.welcome.WelcomeFlow;
import com.drarerex.frame.view.base.BasePresenterImpl;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.AgendaProbe;

/** J21–J22: a left session's participants; connect with, remove and contact an attendee; favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PeopleJobsTest extends WelcomeFlow {

    // region helpers
    private Activity openComponent(String email, String name) {
        // Every caller here signs in with the same password, so only the address picks the
        // account.
        Activity home = logIn(email, "secret1");
        // Opens the landing of the event with id 1 straight from the bus, without tapping through
        // the events home.
        BasePresenterImpl.getEventBusManager().post(new OpenEventLandingInHomeActivityEvent(1));
        // The component label only appears once the landing has loaded its components, so the tap
        // waits up to 15 s for it first.
        assertTrue(waitUntil(() -> find(home.getWindow().getDecorView(), name) != null, 15_000));
        tap(home.getWindow().getDecorView(), name);
        return home;
    }

    private AttendeeListFragment openAttendees(String email) {
        // Passes the label of the attendee component, so the tap opens the attendee list.
        Activity home = openComponent(email, "Attendees");
        AttendeeListFragment attendees = shown(home, AttendeeListFragment.class);
        // All four attendees must be listed before any test goes on, because row() walks up from a
        // found label and cannot start from a missing one; the message prints what was shown.
        assertTrue(texts(attendees).toString(), shows(attendees, "Maya Chen", "Jonas Berg", "Priya Nair", "Tom Okafor"));
        return attendees;
    }

    /** The list row showing the name. */
    public static View row(Fragment list, String name) {
        // find returns null when the name is not shown, so callers wait for it first. The loop
        // then climbs from the label to the direct child of the RecyclerView, the item view, so
        // clicks and text checks cover the whole row and not just the name label.
        View view = find(list.requireView(), name);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    public static boolean rowShows(Fragment list, String name, String text) {
        // Checks that the name is present before calling row(), so row() never climbs from null,
        // and polls for 5 s because a row's button label only changes after the backend replies.
        return waitUntil(() -> find(list.requireView(), name) != null && StartApp.visibleTexts(row(list, name)).contains(text), 5_000);
    }

    public static AlertDialog dialog() {
        // The one-element array lets the lambda keep the dialog it last saw; the method returns
        // the most recent dialog once it is showing, and the cast fails for a dialog that is not
        // an AlertDialog.
        Dialog[] shown = new Dialog[1];
        assertTrue(waitUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing(), 5_000));
        return (AlertDialog) shown[0];
    }

    private static String segmentQueue() {
        try {
            // Reading the queue throws checked exceptions, which are rethrown as AssertionError so
            // the call fits inside waitUntil's lambda.
            return AnalyticsJobTest.segmentQueue(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject connection(long source, long target) {
        // Only rows with this source_id are fetched, then the first one with the given target_id
        // is returned; null means no such connection, which the test treats as removed.
        for (JsonObject c : AgendaProbe.rows("connection", "source_id", source)) {
            if (c.get("target_id").getAsLong() == target) return c;
        }
        return null;
    }
    // endregion

    @Test
    public void leavingASessionTakesMeOffItsParticipants() {
        // Called before signing in, so whatever it sets up is in place when the agenda first
        // loads.
        keynoteBegun();
        Activity home = openComponent("maya@example.com", "Agenda");
        AgendaListFragment agenda = shown(home, AgendaListFragment.class);
        assertTrue(shows(agenda, "Opening keynote"));
        tap(agenda.requireView(), "Opening keynote");
        SessionParticipantsFragment participants = shown(home, SessionParticipantsFragment.class);
        assertTrue(texts(participants).toString(), shows(participants, "Jonas Berg", "Priya Nair"));
        // The Join and Leave buttons sit in the parent fragment's view, not in the participant
        // list, so the taps go there.
        View detail = participants.requireParentFragment().requireView();

        tap(detail, "Join session");
        // After joining, the signed-in attendee is listed and the count goes up by one to 3, from
        // the two shown before.
        assertTrue(texts(participants).toString(), shows(participants, "Maya Chen", "Jonas Berg", "3 joined"));
        tap(detail, "Leave session");
        // Leaving must drop the signed-in attendee and bring the count back to 2, while the other
        // two stay listed.
        assertTrue(texts(participants).toString(), waitUntil(() -> !texts(participants).contains("Maya Chen")
                && texts(participants).containsAll(List.of("Jonas Berg", "Priya Nair", "2 joined")), 5_000));
    }

    @Test
    public void connectRemoveAndContactAnAttendee() {
        AttendeeListFragment attendees = openAttendees("tom@example.com");
        // The signed-in attendee's own row offers no Connect button.
        assertFalse(StartApp.visibleTexts(row(attendees, "Tom Okafor")).contains("Connect"));
        SearchView search = attendees.requireView().findViewById(R.id.search_view);
        // Submits the query; the wait for another attendee to vanish shows the filter has been
        // applied before the searched row is checked.
        search.setQuery("jonas", true);
        assertTrue(texts(attendees).toString(), waitUntil(() -> !texts(attendees).contains("Maya Chen"), 5_000));
        assertTrue(rowShows(attendees, "Jonas Berg", "Connect"));

        // tap looks only inside this row, so the Connect button of the intended attendee is the
        // one pressed.
        tap(row(attendees, "Jonas Berg"), "Connect");
        // The connection row is written asynchronously with the source and target ids the test
        // data pairs; it starts as "pending" and the row's label turns to "Sent".
        assertTrue(waitUntil(() -> connection(4, 2) != null, 5_000));
        assertEquals("pending", connection(4, 2).get("status").getAsString());
        assertTrue(StartApp.visibleTexts(row(attendees, "Jonas Berg")).toString(), rowShows(attendees, "Jonas Berg", "Sent"));

        // Clicking a row with a sent request opens a dialog, and its positive button deletes the
        // connection row, so connection() returns null and Connect comes back.
        row(attendees, "Jonas Berg").performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> connection(4, 2) == null, 5_000));
        assertTrue(rowShows(attendees, "Jonas Berg", "Connect"));

        // Clearing the query without submitting it still refreshes the list, as the next check
        // waits for another attendee to be shown again.
        search.setQuery("", false);
        assertTrue(shows(attendees, "Priya Nair"));
        row(attendees, "Priya Nair").performClick();
        // The negative button of the row's dialog opens a second dialog for writing a message, and
        // dialog() then returns that one.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog contact = dialog();
        ((EditText) find(contact.getWindow().getDecorView(), "")).setText("See you at the keynote?");
        contact.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one message row must exist for the recipient, so a double send would fail here.
        assertTrue(waitUntil(() -> AgendaProbe.rows("_contact_message", "user_id", 3).size() == 1, 5_000));
        assertEquals("See you at the keynote?", AgendaProbe.rows("_contact_message", "user_id", 3).get(0).get("message").getAsString());
        // The confirmation is searched across the whole window rather than in the list's view.
        View decor = attendees.requireActivity().getWindow().getDecorView();
        assertTrue(waitUntil(() -> find(decor, "Your message has been sent.") != null, 5_000));
    }

    @Test
    public void favouritesFromTheFilter() {
        AttendeeListFragment attendees = openAttendees("maya@example.com");
        // For the signed-in attendee one row already shows Sent, another offers Connect, and a
        // third has no Connect but shows its favourite icon.
        assertTrue(StartApp.visibleTexts(row(attendees, "Tom Okafor")).toString(), rowShows(attendees, "Tom Okafor", "Sent"));
        assertTrue(rowShows(attendees, "Priya Nair", "Connect"));
        assertFalse(StartApp.visibleTexts(row(attendees, "Jonas Berg")).contains("Connect"));
        assertEquals(View.VISIBLE, row(attendees, "Jonas Berg").findViewById(R.id.image_favorite).getVisibility());

        // Tapping Sent opens the connection detail of that attendee.
        tap(row(attendees, "Tom Okafor"), "Sent");
        ConnectionDetailToolbarFragment tom = shown(attendees.requireActivity(), ConnectionDetailToolbarFragment.class);
        assertTrue(texts(tom).toString(), shows(tom, "Tom Okafor"));
        tom.requireView().findViewById(R.id.text_send_message).performClick();
        MessageListToolbarFragment messages = shown(attendees.requireActivity(), MessageListToolbarFragment.class);
        // a tap while the event is open: Segment gets the inside event's id
        ((Toolbar) messages.requireView().findViewById(com.drarerex.frame.R.id.t)).getMenu().performIdentifierAction(R.id.action_details, 0);
        shown(attendees.requireActivity(), ConversationDetailFragment.class).requireView().findViewById(R.id.text_report_action).performClick();
        // Reads the Segment client's on-disk queue until the report's track carries event_id 1;
        // the client writes asynchronously, hence the 10 s wait.
        assertTrue(waitUntil(() -> segmentQueue().contains("\"event\":\"Conversation Reported\",\"properties\":{\"event_id\":1,"), 10_000));
        // Pops every entry back to and including the connection detail, which returns to the
        // attendee list.
        attendees.getParentFragmentManager().popBackStack(ConnectionDetailToolbarFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Looks the list fragment up again, since the one held from before may no longer be the
        // one shown.
        assertTrue(rowShows(shown(attendees.requireActivity(), AttendeeListFragment.class), "Tom Okafor", "Sent"));

        // The filter icon opens a popup, in which the favourites choice, counting one attendee, is
        // selected and confirmed.
        attendees.requireView().findViewById(R.id.image_filter).performClick();
        assertTrue(waitUntil(() -> popup() != null && popup().isShowing(), 5_000));
        tap(popup().getContentView(), "My favourites (1)");
        tap(popup().getContentView(), "OK");
        // Under the favourites filter only the favourite stays, and the other two rows disappear.
        assertTrue(texts(attendees).toString(), waitUntil(() -> texts(attendees).contains("Jonas Berg")
                && !texts(attendees).contains("Priya Nair") && !texts(attendees).contains("Tom Okafor"), 5_000));

        row(attendees, "Jonas Berg").performClick();
        // Confirming the dialog on the favourite's row takes it out of the filtered list.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(texts(attendees).toString(), waitUntil(() -> !texts(attendees).contains("Jonas Berg"), 5_000));
    }
}
