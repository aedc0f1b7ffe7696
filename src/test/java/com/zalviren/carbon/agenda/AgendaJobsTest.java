package com.zalviren.carbon.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.model.event.OpenEventLandingInHomeActivityEvent;
import com.zalviren.carbon.view.home.pages.events.agenda.AgendaToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agenda.all.AgendaListFragment;
import com.zalviren.carbon.view.home.pages.events.agenda.my.MyAgendaListFragment;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.attendeelist.AttendeeListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.landing.search.GlobalSearchToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.LinkedVideoRoomListFragment;
import com.zalviren.carbon.view.rating.session.SessionRatingDetailFragment;
import com.zalviren.carbon.view.videochat.videoroom.VideoRoomVideoChatFragment;
import com.zalviren.carbon.welcome.WelcomeFlow;
import com.drarerex.frame.view.base.BasePresenterImpl;

import com.google.gson.JsonObject;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.AgendaProbe;

/** J20–J23: agenda, session detail, attendees and rating, from the app's start and an event's landing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AgendaJobsTest extends WelcomeFlow {

    // region helpers
    /** Logs in as Maya, opens Open Summit's landing and taps its component; the page it opens. */
    private Activity openComponent(String name) {
        // logIn returns the home activity the landing opens in.
        Activity home = logIn("maya@example.com", "secret1");
        BasePresenterImpl.getEventBusManager().post(new OpenEventLandingInHomeActivityEvent(1));
        // The landing fills in after the event is posted, so the component's label is polled for
        // up to 15 seconds before it is tapped.
        assertTrue(waitUntil(() -> find(home.getWindow().getDecorView(), name) != null, 15_000));
        tap(home.getWindow().getDecorView(), name);
        return home;
    }

    /** The shown fragment of the type, searched through the child fragments. */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        // A lambda can capture only effectively final locals, so a one-element array carries the
        // found fragment out of it.
        Object[] found = new Object[1];
        // The result of waitUntil is ignored here; the assertion below fails with the fragment
        // type's name instead.
        waitUntil(() -> (found[0] = search(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type)) != null, 10_000);
        assertTrue("not shown: " + type.getSimpleName(), found[0] != null);
        return type.cast(found[0]);
    }

    private static Fragment search(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            // Matches the exact class, not subclasses, and only a fragment whose view exists and
            // is shown. The walk is depth first, checking a fragment before its children.
            if (f.getClass() == type && f.getView() != null && f.getView().isShown()) return f;
            // Descends into each fragment's child fragment manager, so fragments nested inside
            // toolbar or landing fragments are found too.
            Fragment inner = search(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    static View find(View view, String text) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree, so hidden text
        // never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Compares the whole text exactly, and the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    static void tap(View root, String text) {
        View view = find(root, text);
        // The failure message lists every visible text under the root to show what was on screen.
        assertTrue("no view shows " + text + " in " + StartApp.visibleTexts(root), view != null);
        while (!view.hasOnClickListeners() && !view.isClickable()) view = (View) view.getParent();
        // The climb above stops at the first ancestor that has a click listener or is clickable,
        // which is usually the row or button around a label.
        view.performClick();
        // Runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(Fragment fragment) {
        return StartApp.visibleTexts(fragment.requireView());
    }

    static boolean shows(Fragment fragment, String... texts) {
        // Every given text must be visible at once within 5 seconds; it returns false on timeout
        // so callers can assert with their own message.
        return waitUntil(() -> texts(fragment).containsAll(List.of(texts)), 5_000);
    }

    /** Drags the row showing the text to the right, as a finger would, after drawn frames have ended the pages' scrolling. */
    static void swipe(RecyclerView list, String text) {
        // The lambda always returns false, so this runs the full 700 ms, calling computeScroll on
        // the list and each ancestor at every poll so running scrolls finish before the row's
        // position is read.
        waitUntil(() -> {
            for (View v = list; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) v.computeScroll();
            return false;
        }, 700);
        // The row shows the text; the climb below moves up to the RecyclerView's direct child, the
        // row itself.
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        int[] at = new int[2];
        // Window coordinates, since the events are sent to the root view.
        row.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float y = at[1] + row.getHeight() / 2f;
        // The finger goes down 10 px inside the row's left edge at its vertical centre.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, y, 0));
        // Ten moves 10 ms apart, each a tenth of the row's width further right; for a 500 px row
        // starting at x 0 they run from 60 to 510.
        for (int i = 1; i <= 10; i++) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, at[0] + 10 + i * row.getWidth() / 10f, y, 0));
        }
        // The finger lifts at the row's right edge 120 ms after touching down.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[0] + row.getWidth(), y, 0));
        // Waits a full second for the swipe's animation and whatever it sends to the backend to
        // finish.
        waitUntil(() -> false, 1_000);
    }

    static PopupWindow popup() {
        // The latest PopupWindow the application shadow saw, or null if none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** In the reminder dialog: the options offered, then the one chosen and OK. */
    static void remind(String option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no reminder dialog", dialog != null && dialog.isShowing());
        // Each item's text comes from String.valueOf of the adapter's item.
        ListAdapter options = dialog.getListView().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) texts.add(String.valueOf(options.getItem(i)));
        // All four reminder options must be offered before one is chosen.
        assertTrue(texts.toString(), texts.containsAll(List.of("No reminder", "5 minutes", "10 minutes", "1 hour")));
        // The item is picked by its position in the collected texts, then confirmed with the
        // positive button.
        dialog.getListView().performItemClick(null, texts.indexOf(option), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the tray shows the session's reminder. */
    static boolean reminded(String session) {
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            // A notification counts only if its title is the session's name and its text is the
            // fixed reminder line.
            if (session.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && "Your session is about to start.".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    static boolean alarmFor(long sessionId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // An alarm belongs to a session when its PendingIntent's request code equals the
            // session id.
            if (shadowOf(alarm.operation).getRequestCode() == sessionId) return true;
        }
        return false;
    }

    /** The add button of the found session's row. */
    static View addButton(Fragment search, String session) {
        View row = find(search.requireView(), session);
        while (row.findViewById(R.id.image_session_add) == null) row = (View) row.getParent();
        return row.findViewById(R.id.image_session_add);
    }

    /** The keynote has begun (at the latest now): no reminder is offered, so its join goes at once. */
    static void keynoteBegun() {
        // Session 1 is the keynote; its start_time is in epoch seconds.
        JsonObject keynote = AgendaProbe.rows("session", "id", 1).get(0);
        // Math.min leaves a start that has already passed unchanged and otherwise moves it to now.
        keynote.addProperty("start_time", Math.min(keynote.get("start_time").getAsLong(), System.currentTimeMillis() / 1000));
    }

    static JsonObject exchange(long userId, long sessionId) {
        // Only this user's exchange rows are read; null means the user has never joined that
        // session.
        for (JsonObject ex : AgendaProbe.rows("session_exchange", "_user_id", userId)) {
            if (ex.get("session_id").getAsLong() == sessionId) return ex;
        }
        return null;
    }
    // endregion

    @Test
    public void agendaByDayTrackMineAndSwipe() {
        // Opens the Agenda component of event 1's landing as the logged-in user.
        Activity home = openComponent("Agenda");
        AgendaToolbarFragment agenda = shown(home, AgendaToolbarFragment.class);
        AgendaListFragment all = shown(home, AgendaListFragment.class);
        // The first day lists these two sessions, and "Design review" belongs to another day.
        assertTrue(texts(all).toString(), shows(all, "Opening keynote", "Scaling the backend"));
        assertFalse(texts(all).contains("Design review"));
        // the landing's event is the inside one: being not in-person, in another zone than mine, it shows my time
        assertEquals(!"Europe/Berlin".equals(java.util.TimeZone.getDefault().getID()), all.requireView().findViewById(R.id.holder_your_time).isShown());

        // The My Agenda tab lists only sessions the user has joined: session 2 is joined and the
        // keynote is not.
        tap(agenda.requireView(), "My Agenda");
        MyAgendaListFragment mine = shown(home, MyAgendaListFragment.class);
        assertTrue(texts(mine).toString(), shows(mine, "Scaling the backend"));
        assertFalse(texts(mine).contains("Opening keynote"));
        swipe(mine.requireView().findViewById(R.id.recycler_agenda_list), "Scaling the backend");
        // The swipe must set is_attending to false in session 2's exchange row and drop the row
        // from My Agenda.
        assertTrue(waitUntil(() -> !exchange(1, 2).get("is_attending").getAsBoolean() && !texts(mine).contains("Scaling the backend"), 5_000));

        // The tap is limited to the tab layout, so another view that also shows "Agenda" cannot be
        // hit first.
        tap(agenda.requireView().findViewById(R.id.tab_layout_agenda), "Agenda");
        swipe(all.requireView().findViewById(R.id.recycler_agenda_list), "Opening keynote");
        // Swiping the keynote in the full list must create an attending exchange row for session
        // 1, which My Agenda then shows.
        assertTrue(waitUntil(() -> exchange(1, 1) != null && exchange(1, 1).get("is_attending").getAsBoolean(), 5_000));
        tap(agenda.requireView(), "My Agenda");
        assertTrue(texts(mine).toString(), shows(mine, "Opening keynote"));
        tap(agenda.requireView().findViewById(R.id.tab_layout_agenda), "Agenda");

        // Child 1 of the day strip is the second day, which lists "Design review" and "Closing
        // panel" and not the keynote.
        RecyclerView days = agenda.requireView().findViewById(R.id.htv_agenda_toolbar).findViewById(R.id.recycler_view);
        days.getChildAt(1).performClick();
        assertTrue(texts(all).toString(), shows(all, "Design review", "Closing panel"));
        assertFalse(texts(all).contains("Opening keynote"));

        // The filter popup counts 4 results for the day; choosing the Product track cuts that to
        // 2, which leaves "Closing panel" listed and "Design review" not.
        agenda.requireView().findViewById(R.id.action_filter).performClick();
        assertTrue(waitUntil(() -> popup() != null && popup().isShowing(), 5_000));
        View popup = popup().getContentView();
        assertTrue(StartApp.visibleTexts(popup).containsAll(List.of("4 results", "Product", "Engineering")));
        tap(popup, "Product");
        assertTrue(StartApp.visibleTexts(popup).toString(), StartApp.visibleTexts(popup).contains("2 results"));
        tap(popup, "OK");
        assertTrue(texts(all).toString(), shows(all, "Closing panel"));
        assertFalse(texts(all).contains("Design review"));

        // Opening the detail and pressing back must return to the list with the filter still
        // applied.
        tap(all.requireView(), "Closing panel");
        AgendaDetailToolbarFragment detail = shown(home, AgendaDetailToolbarFragment.class);
        assertTrue(texts(detail).toString(), shows(detail, "Closing panel"));
        home.onBackPressed();
        assertTrue(shows(shown(home, AgendaListFragment.class), "Closing panel"));
        // Presses back at most five times while the landing frame is still present, idling after
        // each press.
        for (int i = 0; i < 5 && home.getWindow().getDecorView().findViewById(R.id.frame_event_landing_outer) != null; i++) {
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the landing is closed, no inside event may remain set.
        assertNull(EventHelper.getInsideEvent());
    }

    @Test
    public void sessionDetailJoinLeaveParticipantsAndRating() {
        // With the keynote already started, joining offers no reminder dialog and goes through at
        // once.
        keynoteBegun();
        Activity home = openComponent("Agenda");
        AgendaListFragment all = shown(home, AgendaListFragment.class);
        assertTrue(shows(all, "Opening keynote"));
        tap(all.requireView(), "Opening keynote");
        AgendaDetailToolbarFragment detail = shown(home, AgendaDetailToolbarFragment.class);
        // Before joining, the participants shown include the other speakers but not the logged-in
        // user.
        assertTrue(texts(detail).toString(), shows(detail, "Opening keynote", "Join session", "Jonas Berg", "Priya Nair"));
        assertFalse(texts(detail).contains("Maya Chen"));

        tap(detail.requireView(), "Join session");
        // Joining must create an attending exchange row for session 1, after which the user's own
        // name joins the participant list.
        assertTrue(waitUntil(() -> exchange(1, 1) != null && exchange(1, 1).get("is_attending").getAsBoolean(), 5_000));
        assertTrue(texts(detail).toString(), shows(detail, "Leave session", "Maya Chen", "Jonas Berg"));

        tap(detail.requireView(), "Leave session");
        // Leaving keeps the exchange row and sets is_attending to false.
        assertTrue(waitUntil(() -> !exchange(1, 1).get("is_attending").getAsBoolean(), 5_000));
        assertTrue(texts(detail).toString(), shows(detail, "Join session"));

        // J23: the rating row opens the rating screen, whose rating reaches the backend
        detail.requireView().findViewById(R.id.relative_rate_view).performClick();
        // The rating screen opens from the detail's rating row.
        SessionRatingDetailFragment rating = shown(home, SessionRatingDetailFragment.class);
        ((MaterialRatingBar) rating.requireView().findViewById(R.id.rating_bar)).setRating(4f);
        // The review field and the anonymous switch must both be visible before they are used.
        View review = rating.requireView().findViewById(R.id.edit_review), anonymous = rating.requireView().findViewById(R.id.switch_rate_anonymously);
        assertTrue(review.isShown() && anonymous.isShown());
        ((TextView) review).setText("Great start.");
        // One click turns the anonymous switch on, which the stored row must show as is_anonymous
        // true.
        anonymous.performClick();
        rating.requireView().findViewById(R.id.text_submit).performClick();
        // Exactly one rating row must exist for user 1 after the submit.
        assertTrue(waitUntil(() -> AgendaProbe.rows("_session_rating", "_user_id", 1).size() == 1, 5_000));
        JsonObject mine = AgendaProbe.rows("_session_rating", "_user_id", 1).get(0);
        assertEquals(4f, mine.get("rating").getAsFloat(), 0f);
        assertEquals("Great start.", mine.get("review").getAsString());
        assertTrue(mine.get("is_anonymous").getAsBoolean());
        JsonObject session = AgendaProbe.rows("session", "id", 1).get(0);
        // With this rating of 4 the count is 3 and the average 13/3, about 4.333, so the other two
        // ratings sum to 9.
        assertEquals(3, session.get("rating_count").getAsInt());
        assertEquals(13 / 3f, session.get("average_rating").getAsFloat(), 0.001f);
    }

    @Test
    public void sessionRemindersOnJoin() {
        // Auto-scheduling lets the shadow alarm manager fire alarms once the clock passes their
        // trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        // Session 2 is made stream-enabled in the backend's row before the app loads it.
        AgendaProbe.rows("session", "id", 2).get(0).addProperty("is_stream_enabled", true);
        Activity home = logIn("maya@example.com", "secret1");
        BasePresenterImpl.getEventBusManager().post(new OpenEventLandingInHomeActivityEvent(1));
        // The landing is reached through the event bus, as in the other tests, but the search is
        // opened from its toolbar menu.
        EventLandingFragment landing = shown(home, EventLandingFragment.class);
        assertTrue(waitUntil(() -> find(landing.requireView(), "Agenda") != null, 15_000));
        ((Toolbar) landing.requireView().findViewById(com.drarerex.frame.R.id.t)).getMenu().performIdentifierAction(R.id.action_search, 0);
        GlobalSearchToolbarFragment search = shown(home, GlobalSearchToolbarFragment.class);
        ((androidx.appcompat.widget.SearchView) search.requireView().findViewById(R.id.search_view)).setQuery("Design", true);
        // The query "Design" must find the in-person session.
        assertTrue(shows(search, "Design review"));
        // in person: no virtual tag and no stream buttons
        assertFalse(texts(search).toString(), texts(search).contains("Virtual") || texts(search).contains("Join live") || texts(search).contains("View recording"));
        // The add button on the search row opens the reminder dialog.
        addButton(search, "Design review").performClick();
        // Choosing "No reminder" must still join session 3, but with reminder_time 0 and no alarm
        // scheduled for it.
        remind("No reminder");
        assertTrue(waitUntil(() -> exchange(1, 3) != null && exchange(1, 3).get("is_attending").getAsBoolean(), 5_000));
        assertEquals(0, exchange(1, 3).get("reminder_time").getAsInt());
        assertFalse(alarmFor(3));
        // the row shows joined at once, and a second tap leaves
        assertTrue(waitUntil(() -> addButton(search, "Design review").isSelected(), 5_000));
        // A second tap on the joined row's button leaves: is_attending turns false and the button
        // is no longer selected.
        addButton(search, "Design review").performClick();
        assertTrue(waitUntil(() -> !exchange(1, 3).get("is_attending").getAsBoolean() && !addButton(search, "Design review").isSelected(), 5_000));
        ((androidx.appcompat.widget.SearchView) search.requireView().findViewById(R.id.search_view)).setQuery("Scaling", true);
        // a virtual session is tagged; one joined elsewhere shows joined
        assertTrue(texts(search).toString(), shows(search, "Scaling the backend", "Virtual"));
        // Session 2 was joined before this test started, so its add button is already selected.
        assertTrue(addButton(search, "Scaling the backend").isSelected());

        // Pops the search off the landing's child back stack, so the landing's "Agenda" label can
        // be tapped again.
        landing.getChildFragmentManager().popBackStack();
        tap(landing.requireView(), "Agenda");
        AgendaToolbarFragment agenda = shown(home, AgendaToolbarFragment.class);
        AgendaListFragment all = shown(home, AgendaListFragment.class);
        ((RecyclerView) agenda.requireView().findViewById(R.id.htv_agenda_toolbar).findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        // Child 1 of the day strip, tapped just above, is the second day, which lists "Closing
        // panel".
        assertTrue(shows(all, "Closing panel"));
        tap(all.requireView(), "Closing panel");
        tap(shown(home, AgendaDetailToolbarFragment.class).requireView(), "Join session");
        // "10 minutes" must store reminder_time as 600 seconds in session 4's exchange row.
        remind("10 minutes");
        assertTrue(waitUntil(() -> exchange(1, 4) != null && exchange(1, 4).get("reminder_time").getAsInt() == 600, 5_000));

        // Robolectric's alarm manager counts an RTC trigger time on the looper's own clock
        long at = (AgendaProbe.rows("session", "id", 4).get(0).get("start_time").getAsLong() - 600) * 1000;
        // Moves the clock to one second before the trigger: for a start of 1,000,000 s the trigger
        // is 999,400,000 ms, and with elapsedRealtime at 100,000 the advance is 999,299,000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(at - SystemClock.elapsedRealtime() - 1_000));
        // With a second still to go, the reminder must not be in the tray.
        assertFalse(waitUntil(() -> reminded("Closing panel"), 500));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_000));
        // One more second passes the trigger, so the alarm fires and the reminder appears.
        assertTrue(waitUntil(() -> reminded("Closing panel"), 5_000));
    }

    @Test
    public void sessionDetailLinkedVideoRooms() {
        // Opens the keynote's detail, which lists the video rooms linked to it.
        Activity home = openComponent("Agenda");
        AgendaListFragment all = shown(home, AgendaListFragment.class);
        assertTrue(shows(all, "Opening keynote"));
        tap(all.requireView(), "Opening keynote");
        LinkedVideoRoomListFragment rooms = shown(home, LinkedVideoRoomListFragment.class);
        assertTrue(texts(rooms).toString(), shows(rooms, "Video rooms", "Coffee corner"));
        // Tapping a room starts another activity; next and open, inherited from WelcomeFlow,
        // follow it to the video chat fragment.
        tap(rooms.requireView(), "Coffee corner");
        shown(open(next(home)), VideoRoomVideoChatFragment.class);
    }

    @Test
    public void attendeesSortBadgeFilterAndSearch() {
        // Opens the Attendees component of event 1's landing.
        Activity home = openComponent("Attendees");
        AttendeeListFragment attendees = shown(home, AttendeeListFragment.class);
        assertTrue(texts(attendees).toString(), shows(attendees, "Jonas Berg", "Priya Nair", "Tom Okafor"));
        View root = attendees.requireView();
        // Checks the default order of two names; the sort button must reverse it.
        assertTrue(texts(attendees).indexOf("Maya Chen") < texts(attendees).indexOf("Priya Nair"));
        root.findViewById(R.id.image_sort).performClick();
        assertTrue(texts(attendees).toString(), waitUntil(() -> texts(attendees).indexOf("Priya Nair") < texts(attendees).indexOf("Maya Chen"), 5_000));

        root.findViewById(R.id.image_filter).performClick();
        assertTrue(waitUntil(() -> popup() != null && popup().isShowing(), 5_000));
        // The filter popup counts 4 attendees and offers the three types.
        assertTrue(StartApp.visibleTexts(popup().getContentView()).containsAll(List.of("4 results", "Speaker", "Sponsor", "Other")));
        // Choosing Sponsor and Other keeps two attendees and drops the other two.
        tap(popup().getContentView(), "Sponsor");
        tap(popup().getContentView(), "Other");
        tap(popup().getContentView(), "OK");
        assertTrue(texts(attendees).toString(), waitUntil(() -> texts(attendees).containsAll(List.of("Maya Chen", "Tom Okafor"))
                && !texts(attendees).contains("Priya Nair") && !texts(attendees).contains("Jonas Berg"), 5_000));

        androidx.appcompat.widget.SearchView search = root.findViewById(R.id.search_view);
        // The query is submitted and applies within the filtered list, leaving one of the two
        // filtered attendees.
        search.setQuery("speaker", true);
        assertTrue(texts(attendees).toString(), waitUntil(() -> texts(attendees).contains("Tom Okafor") && !texts(attendees).contains("Maya Chen"), 5_000));
        // Clearing the query without submitting it must bring back both filtered attendees.
        search.setQuery("", false);
        assertTrue(texts(attendees).toString(), waitUntil(() -> texts(attendees).containsAll(List.of("Maya Chen", "Tom Okafor")), 5_000));
    }
}
