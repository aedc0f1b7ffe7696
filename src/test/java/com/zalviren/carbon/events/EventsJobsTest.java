/*
 * Robolectric tests of the events screens, each signed in through WelcomeFlow: the events home,
 * search, access codes, overview, joining, an event's landing and its child pages. Tests open
 * pages by tapping visible texts or ids and wait for results with waitUntil; they check rows on
 * the backend through EventsProbe and LiveProbe and read stored data from Realm. Every activity a
 * test opens is recorded in screens, and after each test they are paused, stopped and destroyed.
 * After that the presenters' Guava bus loses its subscribers, so a later test's events do not
 * reach screens left over from an earlier one.
 */
package com.zalviren.carbon.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.event.overview.EventOverviewActivity;
import com.zalviren.carbon.view.event.search.EventSearchActivity;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.announcements.AnnouncementListFragment;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.CustomListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.CustomDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.LocationListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.maplist.MapListFragment;
import com.zalviren.carbon.view.home.pages.events.eventcode.dialog.EventCodeDialogFragment;
import com.zalviren.carbon.view.home.pages.events.followus.FollowUsFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.landing.search.GlobalSearchToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment;
import com.zalviren.carbon.view.home.pages.events.qr.fragment.QrToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.search.SearchFragment;
import com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog.AccessCodeDialogFragment;
import com.zalviren.carbon.view.home.pages.events.whatsup.WhatsUpFragment;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;
import com.zalviren.carbon.welcome.WelcomeFlow;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.view.base.BasePresenterImpl;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.EventsProbe;
import backend.LiveProbe;

/** Events jobs J9–J19, signed in from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest extends WelcomeFlow {

    // region helpers

    private static boolean shows(View root, String text) {
        // visibleTexts yields a list, so a text matches only as a whole string; the check polls
        // for up to 8 s.
        return waitUntil(() -> StartApp.visibleTexts(root).contains(text), 8_000);
    }

    /** Clicks the row (the first clickable view around it) that shows the text. */
    private static void clickText(View root, String text) {
        // The failure message lists the texts that were visible.
        assertTrue(text + " not shown in " + StartApp.visibleTexts(root), shows(root, text));
        View view = find(root, text);
        // Climbs from the label to the first view with a click listener, which is usually the row;
        // the text must sit inside some clickable view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the tasks the click posted to the main looper, such as fragment transactions,
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence, so styled text matches too, and an
        // empty text matches a TextView whose text is empty.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void menu(Fragment page, int itemId) {
        // The toolbar comes from the frame library's layout, so its id is taken from that
        // library's R.
        Toolbar toolbar = page.requireView().findViewById(com.drarerex.frame.R.id.t);
        // Runs the menu item's action as if the user had chosen it.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull on a SwipeRefreshLayout: its refresh listener runs. */
    private static void pull(SwipeRefreshLayout layout) {
        try {
            // The gesture itself is not simulated: the private listener is read by reflection and
            // its onRefresh is called directly.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fragment shown by the page (its child fragment manager), once it has a view. */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // The one-element array lets the lambda store the fragment it finds.
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
                // A fragment counts only once it has a view; if several match, the last one listed
                // is kept.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        }, 8_000);
        // Fails with the type's name if nothing appeared within 8 s.
        assertNotNull("not shown: " + type.getSimpleName(), found[0]);
        return type.cast(found[0]);
    }

    /**
     * The signed-in main activity of the current test; next() and leaveEvent read the screens
     * started from it.
     */
    private Activity home;

    /**
     * Newest first, because screen() inserts at the front, so closing runs from the newest screen
     * to the oldest.
     */
    private final List<Activity> screens = new ArrayList<>();

    /** The screens of this test close and leave the app's bus, as they would with its process. */
    @After
    public void closeScreens() throws ReflectiveOperationException {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Activity activity : screens) {
            try {
                // Each screen goes through pause, stop and destroy, as a finishing activity would.
                instrumentation.callActivityOnPause(activity);
                instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
            } catch (RuntimeException e) {
                // A failure while closing one screen is printed, and the remaining screens are
                // still closed.
                System.out.println("closeScreens: " + e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The bus is reached through a static accessor, so its subscribers would otherwise outlive
        // this test's screens. Its private Guava EventBus is read first, then that bus's
        // subscriber registry.
        Object bus = field(BasePresenterImpl.getEventBusManager(), EventBusManager.class, "eventBus");
        Object registry = field(bus, com.google.common.eventbus.EventBus.class, "subscribers");
        ((java.util.Map<?, ?>) field(registry, registry.getClass(), "subscribers")).clear();
    }

    private Activity screen(Activity activity) {
        screens.add(0, activity);
        return activity;
    }

    private static Object field(Object target, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the given class, which is why callers
        // name the class that declares the field.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** maya's events home, then the landing of Open Summit (an event she attends). */
    private EventLandingFragment landing() {
        return landing("maya@example.com");
    }

    private EventLandingFragment landing(String email) {
        // Registers the home activity so it is closed after the test.
        home = screen(logIn(email, "secret1"));
        // Taps the attended event in the events home, which opens its landing inside the same
        // activity.
        clickText(page(home, EventsHomeToolbarFragment.class).requireView(), "Open Summit");
        EventLandingFragment landing = page(home, EventLandingFragment.class);
        // The landing is ready once its component list shows an announcements entry.
        assertTrue(shows(landing.requireView(), "Announcements"));
        return landing;
    }

    /** Searches inside the event and taps the found row. */
    private static void tapFound(View search, String query, String row) {
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.search_view)).setQuery(query, true);
        // The query is submitted, so the results load before clickText waits for the row.
        clickText(search, row);
    }

    /** Taps the found row; the page it opens shows the text; back to the search. */
    private static void opens(EventLandingFragment landing, View search, String query, String row, Class<? extends Fragment> page, String text) {
        tapFound(search, query, row);
        // Fails with the row's label when the opened page does not show the expected text, or when
        // the page exists but is not on screen.
        assertTrue(row, shows(child(landing, page).requireView(), text));
        assertTrue(row + ": not on screen", child(landing, page).requireView().isShown());
        // Pops the opened page so the next search starts from the search view again.
        landing.getChildFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SearchFragment search(String email) {
        home = screen(logIn(email, "secret1"));
        // The search card starts a separate activity, which is opened from the intent the home
        // activity started.
        click(page(home, EventsHomeToolbarFragment.class).requireView(), R.id.cardSearch);
        Activity search = screen(open(next(home)));
        assertEquals(EventSearchActivity.class, search.getClass());
        return page(search, SearchFragment.class);
    }

    private static JsonObject attendee(long userId, long eventId) {
        // Scans every attendee row, matching on both user and event_id; null means the user is not
        // an attendee of that event.
        for (JsonObject a : EventsProbe.all("attendee")) {
            if (a.get("user").getAsLong() == userId && a.get("event_id").getAsLong() == eventId) {
                return a;
            }
        }
        return null;
    }

    // endregion

    @Test
    public void j9EventsHome() {
        home = screen(logIn("maya@example.com", "secret1"));
        EventsHomeToolbarFragment events = page(home, EventsHomeToolbarFragment.class);
        View view = events.requireView();
        // Current, past and community events each load into their own frame, so each check looks
        // only in its frame.
        assertTrue(shows(view.findViewById(R.id.frameCurrentAndUpcomingEvents), "Open Summit"));
        assertTrue(shows(view.findViewById(R.id.framePastEvents), "Spring Meetup"));
        assertTrue(shows(view.findViewById(R.id.frameCommunities), "Makers Community"));
        // After a pull to refresh, the current list must still show the attended event.
        pull(view.findViewById(R.id.swipeRefreshEvents));
        assertTrue(shows(view.findViewById(R.id.frameCurrentAndUpcomingEvents), "Open Summit"));
        clickText(view, "Code Conference");
        // Tapping an event that is not attended starts the overview activity and passes its id as
        // eventId; the default of -1 would show a missing extra.
        Intent overview = next(home);
        assertEquals(EventOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(2L, overview.getLongExtra("eventId", -1));
        // An attended event opens its landing in place instead.
        clickText(view, "Open Summit");
        page(home, EventLandingFragment.class);
    }

    @Test
    public void j10SearchEvents() {
        SearchFragment search = search("maya@example.com");
        View view = search.requireView();
        SearchView box = view.findViewById(R.id.search_view);
        // A submitted query lists matching events on the first tab; a second query is then checked
        // on the second tab.
        box.setQuery("Summit", true);
        assertTrue(shows(view, "Open Summit"));
        box.setQuery("Meetup", true);
        ((com.google.android.material.tabs.TabLayout) view.findViewById(R.id.tab_layout_search)).getTabAt(1).select();
        assertTrue(shows(view, "Spring Meetup"));
        Intent voice = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Conference")));
        // A voice recognition result handed back through onActivityResult puts its first text into
        // the search box.
        search.onActivityResult(9999, Activity.RESULT_OK, voice);
        assertEquals("Conference", box.getQuery().toString());
        ((com.google.android.material.tabs.TabLayout) view.findViewById(R.id.tab_layout_search)).getTabAt(0).select();
        // An ACTION_SEARCH intent carrying the same extras, delivered as a new intent, runs that
        // search on the first tab.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
                search.requireActivity(), new Intent(Intent.ACTION_SEARCH).putExtras(voice));
        assertTrue(shows(view, "Code Conference"));
    }

    @Test
    public void j11AccessCode() {
        SearchFragment search = search("jonas@example.com");
        click(search.requireView(), R.id.constraint_event_code);
        AccessCodeDialogFragment dialog = child(search, AccessCodeDialogFragment.class);
        // A wrong code puts the server's message on the input's layout and leaves the dialog open.
        type(dialog.requireView(), R.id.textInputAccessCode, "WRONG1");
        click(dialog.requireView(), R.id.btnSubmit);
        TextInputLayout field = dialog.requireView().findViewById(R.id.textInputLayoutAccessCode);
        assertTrue(waitUntil(() -> "No event has the access code \"WRONG1\"".equals(String.valueOf(field.getError())), 5_000));
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());
        type(dialog.requireView(), R.id.textInputAccessCode, "CARBON26");
        click(dialog.requireView(), R.id.btnSubmit);
        // A valid code opens the overview of the matching event in the search activity.
        EventOverviewFragment overview = page(search.requireActivity(), EventOverviewFragment.class);
        assertTrue(shows(overview.requireView(), "Code Conference"));

        click(overview.requireView(), R.id.button_join);
        // Joining asks for the event code in a second dialog; the attendee row appears once the
        // backend has accepted it.
        View code = page(search.requireActivity(), EventCodeDialogFragment.class).requireView();
        type(code, R.id.edit_event_code, "CARBON26");
        click(code, R.id.button_join);
        assertTrue(waitUntil(() -> attendee(2, 2) != null, 5_000));
    }

    @Test
    public void j12EventOverview() throws ReflectiveOperationException {
        home = screen(logIn("jonas@example.com", "secret1"));
        clickText(page(home, EventsHomeToolbarFragment.class).requireView(), "Invite Day");
        Activity activity = screen(open(next(home)));
        View view = page(activity, EventOverviewFragment.class).requireView();
        assertTrue(shows(view, "Invite Day"));
        assertTrue(shows(view, "Villa Park"));
        assertTrue(shows(view, "Parkweg 3, Hamburg"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.text_event_date).getVisibility());
        // The description is loaded into the WebView as HTML data, which the shadow reports back
        // as it was passed.
        assertEquals("<p>For invited guests.</p>", shadowOf((WebView) view.findViewById(R.id.description_view)).getLastLoadDataWithBaseURL().data);
        // The MapView's private map and that map's marker list are read by reflection; one marker
        // is expected for the venue.
        Object map = field(view.findViewById(R.id.map_view), com.google.android.gms.maps.MapView.class, "map");
        assertEquals(1, ((List<?>) field(map, com.google.android.gms.maps.GoogleMap.class, "markers")).size());
        click(view, R.id.card_location_container);
        // Tapping the location starts an outside activity whose data carries the venue's
        // coordinates.
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertNotNull(maps);
        assertTrue(maps.getDataString(), maps.getDataString().contains("53.55"));
    }

    @Test
    public void j13JoinEvent() {
        // an event served without a pass type is not joined, and the app goes on
        EventsProbe.edit("event", 3, "pass_type", null);
        // Signs in with an account that has not joined the event whose pass type was just cleared.
        home = screen(logIn("jonas@example.com", "secret1"));
        View eventsView = page(home, EventsHomeToolbarFragment.class).requireView();
        clickText(eventsView, "Invite Day");
        Activity noPass = screen(open(next(home)));
        click(page(noPass, EventOverviewFragment.class).requireView(), R.id.button_join);
        // The join is given only 1 s here, and no attendee row may appear in that time.
        assertFalse(waitUntil(() -> attendee(2, 3) != null, 1_000));
        // Closes that overview so the next tap starts a fresh one from the home.
        noPass.finish();

        clickText(eventsView, "Makers Community");
        Activity overview = screen(open(next(home)));
        click(page(overview, EventOverviewFragment.class).requireView(), R.id.button_join);
        // Joining the community adds the attendee row, the overview finishes, and the home shows
        // the new event's landing.
        assertTrue(waitUntil(() -> attendee(2, 5) != null, 5_000));
        assertTrue(waitUntil(overview::isFinishing, 5_000));
        page(home, EventLandingFragment.class);
    }

    @Test
    public void j14Landing() throws ReflectiveOperationException {
        EventLandingFragment landing = landing();
        View view = landing.requireView();
        // Each component label of the landing must be listed.
        for (String name : Arrays.asList("Overview", "Agenda", "Attendees", "Follow us", "My QR", "Video rooms")) {
            assertTrue(name, shows(view, name));
        }
        clickText(view, "Announcements");
        View page = child(landing, AnnouncementListFragment.class).requireView();
        assertTrue(shows(page, "Doors open"));

        JsonObject row = new JsonObject();
        row.addProperty("event_id", 1);
        row.addProperty("component_id", 14);
        row.addProperty("title", "Room change");
        row.addProperty("message", "Workshops move to Hall B.");
        // post_time is in seconds and set two hours back, so the new announcement already counts
        // as posted.
        row.addProperty("post_time", System.currentTimeMillis() / 1000 - 7200);
        // The new row is not shown yet; the realtime change written below is what makes the app
        // fetch it.
        long id = EventsProbe.add("announcement", row);
        java.util.Map<String, Object> change = new java.util.HashMap<>();
        change.put("id", id);
        change.put("event_id", 1L);
        change.put("component_id", 14L);
        // The change time is in milliseconds and set an hour ahead, so it is newer than anything
        // the app has stored.
        change.put("last_updated_at", System.currentTimeMillis() + 3_600_000L);
        // The landing's private interactor supplies the database reference that the change is
        // written under.
        EventInteractor events = (EventInteractor) field(landing, EventLandingFragment.class, "eventInteractor");
        events.getDatabaseReferenceEventDependent().child("1").child("announcement").child("set")
                .child("single_item").child("change-1").setValue(change);
        assertTrue(shows(page, "Room change"));

        // changed at the backend while the event is left: opened again, the stored event shows at once, then its badge updates
        leaveEvent();
        EventsProbe.edit("component", 15, "name", "Social");
        row = row.deepCopy();
        row.addProperty("title", "Wifi");
        row.addProperty("message", "The network is OpenSummit.");
        EventsProbe.add("announcement", row);
        // Counts how often the components have been served so far, to show that reopening does not
        // fetch them again.
        long loads = EventsProbe.served("GET v2/events/1/components");
        EventLandingFragment again = reopen();
        // The stored event is shown at once, without a loading state.
        assertEquals(MultiStateFrameLayout.STATE_CONTENT, again.getViewState());
        assertTrue(shows(again.requireView(), "Social"));
        clickText(again.requireView(), "Announcements");
        assertTrue(shows(child(again, AnnouncementListFragment.class).requireView(), "Wifi"));
        // The component count must not have moved, although the renamed component and the new
        // announcement are both shown.
        assertEquals(loads, EventsProbe.served("GET v2/events/1/components"));

        // the event itself edited: a hard refresh, with the landing's loading state once, then the edited event
        leaveEvent();
        EventsProbe.edit("event", 1, "name", "Open Summit Live");
        EventLandingFragment refreshed = reopen();
        // Takes the landing's loading popup before waiting, so the test can later check that it
        // has closed.
        android.widget.PopupWindow popup = refreshed.getEventLoadingPopupWindow(false);
        assertTrue(waitUntil(() -> refreshed.getViewState() == MultiStateFrameLayout.STATE_LOADING, 5_000));
        assertTrue(shows(refreshed.requireView(), "Open Summit Live"));
        assertTrue(waitUntil(() -> !popup.isShowing() && refreshed.getViewState() == MultiStateFrameLayout.STATE_CONTENT, 15_000));
        clickText(refreshed.requireView(), "Announcements");
        assertTrue(shows(child(refreshed, AnnouncementListFragment.class).requireView(), "Wifi"));
        // Exactly one more components request than before.
        assertEquals(loads + 1, EventsProbe.served("GET v2/events/1/components"));

        // offline: the event opened before shows its stored components, one never opened the landing's error state
        leaveEvent();
        // No active network makes the app offline for the rest of the test.
        shadowOf((android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View list = page(home, EventsHomeToolbarFragment.class).requireView();
        clickText(list, "Open Summit Live");
        // The event opened before still shows its stored components while offline.
        assertTrue(shows(page(home, EventLandingFragment.class).requireView(), "Announcements"));
        leaveEvent();
        clickText(list, "Spring Meetup");
        EventLandingFragment never = page(home, EventLandingFragment.class);
        // An event never opened has nothing stored, so the landing ends in its error state with
        // the no-connection message.
        assertTrue(waitUntil(() -> never.getViewState() == MultiStateFrameLayout.STATE_ERROR, 8_000));
        assertTrue(shows(never.requireView(), home.getString(com.drarerex.frame.R.string.no_connection_message)));
    }

    /** J14: an event I was taken off (its data removed at the next start) and added to again opens with its components. */
    @Test
    public void j14TakenOffAndAddedAgain() {
        landing();
        // The signed-in user's attendee row for event 1, kept so it can be put back.
        JsonObject mine = attendee(1, 1);
        // Removed from the live rows, the next start deletes the event's stored data; added back,
        // the start after that has the user attend again.
        LiveProbe.rows("attendee").remove(mine);
        startAgain();
        LiveProbe.rows("attendee").add(mine);
        startAgain();
        EventLandingFragment landing = reopen();
        // The reopened landing must still load its components.
        assertTrue(StartApp.visibleTexts(landing.requireView()).toString(), shows(landing.requireView(), "Announcements"));
    }

    /** The app started again from the launcher, signed in: its events home, with no stored data of the event left. */
    private void startAgain() {
        // Destroys the newest screen, the current home, before the app is started again.
        new android.app.Instrumentation().callActivityOnDestroy(screens.remove(0));
        home = screen(startApp());
        page(home, EventsHomeToolbarFragment.class);
        // Waits until no stored component of event 1 is left, proving that the start cleared the
        // event's data.
        assertTrue(waitUntil(() -> {
            // Each poll opens its own Realm instance, which try-with-resources closes again.
            try (Realm realm = Realm.getDefaultInstance()) {
                return realm.where(com.zalviren.carbon.model.entity.Component.class).equalTo("eventId", 1L).findAll().isEmpty();
            }
        }, 8_000));
    }

    /** Back from the landing to the events. */
    private void leaveEvent() {
        // Presses back at most 5 times, stopping as soon as the landing's outer frame has left the
        // window.
        for (int i = 0; i < 5 && home.getWindow().getDecorView().findViewById(R.id.frame_event_landing_outer) != null; i++) {
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private EventLandingFragment reopen() {
        // Taps the event by its original name, so this works only while that name is unchanged.
        clickText(page(home, EventsHomeToolbarFragment.class).requireView(), "Open Summit");
        return page(home, EventLandingFragment.class);
    }

    @Test
    public void j15WhatsUp() {
        EventLandingFragment landing = landing();
        View cards = child(landing, WhatsUpFragment.class).requireView();
        androidx.recyclerview.widget.RecyclerView stack = cards.findViewById(R.id.recycler_view);
        // Waits for more than one card before reading the list.
        assertTrue(waitUntil(() -> stack.getAdapter().getItemCount() > 1, 8_000));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < stack.getAdapter().getItemCount(); i++) {
            // Scrolls to each position so the RecyclerView binds that card before its texts are
            // read.
            stack.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            shown.addAll(StartApp.visibleTexts(stack));
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Sponsor", "Contoso")));
        List<?> items = ((com.zalviren.carbon.view.home.pages.events.whatsup.adapter.WhatsUpAdapter) stack.getAdapter()).getItemList();
        // The first Session among the adapter's items is the one its "Up next" card is expected to
        // open.
        Session next = (Session) items.stream().filter(Session.class::isInstance).findFirst().get();
        stack.scrollToPosition(items.indexOf(next));
        clickText(stack, "Up next");
        // The opened agenda detail must show that session's name.
        assertTrue(shows(child(landing, AgendaDetailToolbarFragment.class).requireView(), next.getName()));
    }

    @Test
    public void j16GlobalSearch() {
        EventLandingFragment landing = landing("jonas@example.com");
        // Opens the search inside the event from the landing's toolbar.
        menu(landing, R.id.action_search);
        GlobalSearchToolbarFragment search = child(landing, GlobalSearchToolbarFragment.class);
        androidx.appcompat.widget.SearchView box = search.requireView().findViewById(R.id.search_view);
        box.setQuery("Booth", true);
        assertTrue(shows(search.requireView(), "Booth 1: Northwind"));
        search.requireView().findViewById(R.id.image_filter).performClick();
        // The filter shows a popup window, which is taken as the latest one the application has
        // seen.
        assertTrue(waitUntil(() -> shadowOf(home.getApplication()).getLatestPopupWindow() != null, 5_000));
        View tracks = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        clickText(tracks, "Exhibitors");
        clickText(tracks, "OK");
        // Filtering to a different component type hides the earlier result.
        assertTrue(waitUntil(() -> !StartApp.visibleTexts(search.requireView()).contains("Booth 1: Northwind"), 3_000));
        landing.getChildFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        menu(landing, R.id.action_search);
        // A fresh search page lists the earlier query in its history, and tapping it runs the
        // query again.
        View again = child(landing, GlobalSearchToolbarFragment.class).requireView();
        clickText(again.findViewById(R.id.frame_search_history), "Booth");
        assertTrue(shows(again, "Booth 2: Fabrikam"));

        // Each call searches, opens the result, checks the page and pops back, so the calls do not
        // depend on each other.
        opens(landing, again, "keynote", "Opening keynote", AgendaDetailToolbarFragment.class, "Opening keynote");
        // A session result shows its time range in the search list.
        assertTrue(shows(again, "10:00 AM - 11:00 AM"));
        opens(landing, again, "moved", "Keynote moved", AgendaDetailToolbarFragment.class, "Opening keynote");
        opens(landing, again, "Fabrikam", "Booth 2: Fabrikam", CustomDetailToolbarFragment.class, "Booth 2: Fabrikam");
        // the organiser renames the room: fetched again alone, it still opens its map
        EventsProbe.editWatched("region", 1, "name", "Atrium");
        // Waits until the renamed room has been stored locally, before searching for it under the
        // new name.
        assertTrue(waitUntil(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                Region room = realm.where(Region.class).equalTo("id", 1L).findFirst();
                return room != null && "Atrium".equals(room.getName());
            }
        }, 8_000));
        // The partial query must still find the room by its new name and open its map.
        opens(landing, again, "Atri", "Atrium", MapListFragment.class, "Ground floor");
        tapFound(again, "Maya", "Maya Chen");
        View maya = child(landing, ConnectionDetailToolbarFragment.class).requireView();
        assertTrue(shows(maya, "Maya Chen") && maya.isShown());
        maya.findViewById(R.id.text_send_message).performClick();
        // Sending a message from the connection detail opens the message list inside the landing.
        assertTrue(waitUntil(() -> child(landing, MessageListToolbarFragment.class).requireView().isShown(), 8_000));
        // Pops every entry back to and including the connection detail, which leaves the search on
        // top.
        landing.getChildFragmentManager().popBackStack(ConnectionDetailToolbarFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        shadowOf(Looper.getMainLooper()).idle();
        tapFound(again, "summit", "opensummit.live");
        // A link result starts an outside activity with that address.
        assertTrue(next(home).getDataString().contains("opensummit.live"));
        tapFound(again, "Tom", "Tom Okafor");
        // Tapping an attendee who is not yet connected shows a dialog whose positive button reads
        // Connect; its negative button opens the message dialog.
        AlertDialog user = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connect", user.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        user.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for a dialog other than the first one, so the message dialog is the one taken.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != user && ShadowDialog.getLatestDialog().isShowing(), 5_000));
        AlertDialog contact = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) find(contact.getWindow().getDecorView(), "")).setText("See you at booth 2?");
        contact.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored message must match the recipient, the sender and the text.
        assertTrue(waitUntil(() -> EventsProbe.all("_contact_message").stream().anyMatch(m -> m.get("user_id").getAsLong() == 4
                && m.get("_user_id").getAsLong() == 2 && m.get("message").getAsString().equals("See you at booth 2?")), 5_000));
        // Tapping Add on the attendee's result row creates a connection from the signed-in user to
        // that attendee.
        tapFound(again, "Tom", "Add");
        assertTrue(waitUntil(() -> EventsProbe.all("connection").stream().anyMatch(c -> c.get("source_id").getAsLong() == 2 && c.get("target_id").getAsLong() == 4), 5_000));
        // Tapping the signed-in account's own row opens its user info page instead of a connection
        // detail.
        tapFound(again, "Jonas", "Jonas Berg");
        page(home, UserInfoFragment.class);
    }

    @Test
    public void j17Qr() {
        EventLandingFragment landing = landing();
        clickText(landing.requireView(), "My QR");
        QrToolbarFragment qr = child(landing, QrToolbarFragment.class);
        assertTrue(shows(qr.requireView(), "Maya Chen"));
        // The QR image is set as the view's background once generated, so its presence shows the
        // code is ready.
        assertTrue(waitUntil(() -> qr.requireView().findViewById(R.id.image_qr).getBackground() != null, 5_000));
        // Storage permissions are granted before the export so that it can write the image.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(qr, R.id.action_export);
        Intent share = next(home);
        assertNotNull(share);
        // The export may start a chooser that wraps the send intent in EXTRA_INTENT, so either the
        // wrapped intent or the started one must be ACTION_SEND.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, (send != null ? send : share).getAction());
    }

    @Test
    public void j18Announcements() {
        EventLandingFragment landing = landing();
        clickText(landing.requireView(), "Announcements");
        View view = child(landing, AnnouncementListFragment.class).requireView();
        assertTrue(shows(view, "Doors open"));
        assertTrue(shows(view, "Registration opens at 8:00 in Harbour Hall."));
        // from 12:00 UTC the lunch notice is posted too and pushes the last row down
        ((androidx.recyclerview.widget.RecyclerView) view.findViewById(R.id.recycler_view)).scrollToPosition(3);
        clickText(view, "Keynote moved");
        assertTrue(shows(child(landing, AgendaDetailToolbarFragment.class).requireView(), "Opening keynote"));
        // Pops the agenda detail, which returns to the announcement list.
        landing.getChildFragmentManager().popBackStack();
        // An announcement with a link starts an outside activity with its address.
        clickText(view, "Watch live");
        assertEquals("https://example.com/live", next(home).getDataString());
        // Back removes the announcement list and leaves the landing in place.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(landing.isAdded());
        assertTrue(landing.getChildFragmentManager().getFragments().stream().noneMatch(AnnouncementListFragment.class::isInstance));
    }

    @Test
    public void j19FollowUsAndCustomLists() {
        EventLandingFragment landing = landing();
        clickText(landing.requireView(), "Follow us");
        View follow = child(landing, FollowUsFragment.class).requireView();
        // The follow page lists both a social handle and a web address.
        assertTrue(shows(follow, "opensummit"));
        assertTrue(shows(follow, "opensummit.live"));
        landing.getChildFragmentManager().popBackStack();
        clickText(landing.requireView(), "Exhibitors");
        View list = child(landing, CustomListFragment.class).requireView();
        clickText(list, "Booth 1: Northwind");
        View detail = child(landing, CustomDetailToolbarFragment.class).requireView();
        assertTrue(shows(detail, "Booth 1: Northwind"));
        assertTrue(shows(detail, "Coffee corner"));
        // Popping with a null name and the inclusive flag clears the landing's whole child back
        // stack.
        landing.getChildFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        clickText(landing.requireView(), "Rooms");
        // The rooms list shows each room together with its floor, and a room opens its map.
        View rooms = child(landing, LocationListFragment.class).requireView();
        assertTrue(shows(rooms, "Hall A"));
        assertTrue(shows(rooms, "First floor"));
        clickText(rooms, "Hall A");
        assertTrue(shows(child(landing, MapListFragment.class).requireView(), "Ground floor"));
    }

    @Test
    public void j19VenueMap() {
        EventLandingFragment landing = landing();
        clickText(landing.requireView(), "Venue map");
        View map = child(landing, MapListFragment.class).requireView();
        assertTrue(shows(map, "Ground floor"));
        assertTrue(shows(map, "Hall A"));
        // The venue map's image must have a drawable once loaded.
        assertNotNull(((android.widget.ImageView) map.findViewById(R.id.image_map)).getDrawable());
    }

    @Test
    public void searchErrors() {
        SearchFragment search = search("jonas@example.com");
        View view = search.requireView();
        ((SearchView) view.findViewById(R.id.search_view)).setQuery("Nothing like this", true);
        // A waitUntil whose condition is never true serves as a plain 1.5 s pause for the search
        // to return.
        waitUntil(() -> false, 1_500);
        // A query with no match must not list any event.
        assertTrue(StartApp.visibleTexts(view).toString(), !StartApp.visibleTexts(view).contains("Open Summit"));
    }

    @Test
    public void inviteOnlyJoinIsRefusedThenAccessRequested() {
        home = screen(logIn("jonas@example.com", "secret1"));
        clickText(page(home, EventsHomeToolbarFragment.class).requireView(), "Invite Day");
        Activity activity = screen(open(next(home)));
        // Joining an invite-only event shows a dialog fragment in which access can be requested.
        click(page(activity, EventOverviewFragment.class).requireView(), R.id.button_join);
        clickText(dialogFragmentView(activity), activity.getString(R.string.request_access));
        // Requesting access opens a further dialog with an input for the address.
        android.app.Dialog request = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) findEditText(request.getWindow().getDecorView())).setText("jonas@example.com");
        ((androidx.appcompat.app.AlertDialog) request).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The request is stored as an access request row, and no attendee row is created.
        assertTrue(waitUntil(() -> !EventsProbe.all("_access_request").isEmpty(), 5_000));
        assertEquals(null, attendee(2, 3));
    }

    private static View dialogFragmentView(Activity activity) {
        Object[] found = new Object[1];
        // Looks through the activity's fragments for a DialogFragment that already has a dialog
        // and returns that dialog's window content.
        waitUntil(() -> {
            for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                    found[0] = ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView();
                }
            }
            return found[0] != null;
        }, 5_000);
        // Fails if no dialog appeared within 5 s.
        assertNotNull("no dialog", found[0]);
        return (View) found[0];
    }

    private static View findEditText(View view) {
        // Depth first, returning the first EditText found whether or not it is visible.
        if (view instanceof android.widget.EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
