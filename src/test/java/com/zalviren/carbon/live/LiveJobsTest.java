/*
 * Drives the app's live-stream and video-room screens end to end under Robolectric, signing in
 * through the inherited welcome flow and then tapping through views found by their visible text or
 * ids. A backend probe posts as other attendees, adds polls, switches chat and exposes its rows
 * for assertions. Before each test, the backend's change records are mirrored into the Realtime
 * Database. Group chat messages are written straight into Firestore with bodies sealed by the
 * app's own crypto code. Each screen a test opens goes into a shared list, and after the test
 * those screens are destroyed, newest first.
 */
package com.zalviren.carbon.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalviren.carbon.agenda.PeopleJobsTest.dialog;
import static com.zalviren.carbon.agenda.PeopleJobsTest.row;
import static com.zalviren.carbon.agenda.PeopleJobsTest.rowShows;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.JsonObject;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.GroupChatMessage;
import com.zalviren.carbon.model.entity.Question;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.firestore.crypto.CryptoInteractorImpl;
import com.zalviren.carbon.provider.manager.firestore.crypto.E2eKeyService;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.view.amazon.AmazonPlayerActivity;
import com.zalviren.carbon.view.event.groupchat.GroupChatToolbarFragment;
import com.zalviren.carbon.view.event.polling.PollingToolbarFragment;
import com.zalviren.carbon.view.event.qanda.QAListFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.livestream.LiveStreamDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.videoroomlist.VideoRoomListFragment;
import com.zalviren.carbon.view.videochat.videoroom.VideoRoomVideoChatFragment;
import com.zalviren.carbon.view.videochat.videoroom.participants.VideoRoomParticipantListFragment;
import com.zalviren.carbon.welcome.WelcomeFlow;
import com.stfalcon.chatkit.messages.MessageInput;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import backend.LiveProbe;

/** J27–J32: a live stream's page, player (viewer count, Q&A badge), group chat, Q&A and polls; video rooms (join, participants), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends WelcomeFlow {

    /** The backend's update records reach the Realtime Database, as the real backend writes them. */
    @Before
    public void bridgeRealtime() {
        // Each record is written under the root child "v4" at the path the backend reports, so a
        // change at "events/1/x" lands at "v4/events/1/x".
        backend.setChangeListener((path, value) -> FirebaseDatabase.getInstance().getReference("v4").child(path).setValue(value));
    }

    /** The screens of one test end with it, so none of them answers the next test's events. */
    @After
    public void closeScreens() {
        // Clears the RxJava error handler that the Q&A test installs, so it cannot catch errors
        // from later tests.
        RxJavaPlugins.reset();
        // Walks the list backwards so the most recently opened screen is destroyed before the
        // screen that started it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            new Instrumentation().callActivityOnDestroy(screens.get(i));
        }
    }

    /**
     * Holds every activity opened through openEvent or started. A test that destroys a screen
     * itself removes it here, so it is not destroyed a second time after the test.
     */
    private final List<Activity> screens = new ArrayList<>();

    // region helpers
    static View tap(Activity activity, String text) {
        // One-element array so the lambda passed to waitUntil can hand back the view it found.
        View[] found = new View[1];
        waitUntil(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null, 10_000);
        assertTrue("not shown: " + text + " in " + texts(activity), found[0] != null);
        View view = found[0];
        // Climbs from the matched text to the nearest ancestor with a click listener, for example
        // from a label to the row that owns the tap. If no ancestor has one, it stops at the
        // topmost View and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return view;
    }

    static View find(View view, String text) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so text inside a
        // hidden container never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // This is a prefix match, so "Scaling the backend" finds a label reading "Scaling the
        // backend (2)".
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = find(((ViewGroup) view).getChildAt(i), text);
            if (child != null) return child;
        }
        return null;
    }

    static List<String> texts(Activity activity) {
        // Used mainly to build assertion messages that list what was on screen when a wait failed.
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    static boolean shows(Activity activity, String text) {
        // Unlike tap, this returns false after the 10 second wait instead of failing, so callers
        // decide whether to assert.
        return waitUntil(() -> find(activity.getWindow().getDecorView(), text) != null, 10_000);
    }

    /** The fragment of the class, shown anywhere in the activity (child pages too). */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        Object[] found = new Object[1];
        // The fragment list is read again on each poll, so a page that is attached later is still
        // found within the 10 seconds.
        waitUntil(() -> (found[0] = search(((FragmentActivity) activity).getSupportFragmentManager(), type)) != null, 10_000);
        assertTrue("page not shown: " + type.getSimpleName(), found[0] != null);
        return type.cast(found[0]);
    }

    static Fragment search(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            // A fragment whose view has not been created, or has been destroyed, does not count as
            // shown even if it is of the right class.
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment;
            // The search descends only into added fragments, since their child managers hold the
            // nested pages.
            Fragment child = fragment.isAdded() ? search(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The screen the activity starts next, showing the page of the class. */
    Activity started(Activity from, Class<?> page) {
        // The new activity is recorded before any assertion, so it is still destroyed after the
        // test if the check below fails.
        Activity activity = open(next(from));
        screens.add(activity);
        // A fragment class is awaited anywhere in the new screen, while any other class must equal
        // the activity's class exactly.
        if (Fragment.class.isAssignableFrom(page)) shown(activity, page.asSubclass(Fragment.class));
        else assertEquals(page, activity.getClass());
        return activity;
    }

    Activity openEvent(String name) {
        // The home screen is tracked like any other screen so it is destroyed after the test.
        Activity home = logIn("maya@example.com", "secret1");
        screens.add(home);
        tap(home, name);
        // The event's landing page must appear before the caller taps any of its entries.
        shown(home, EventLandingFragment.class);
        return home;
    }

    /** J27 up to the live stream's detail page. */
    Activity openLiveStream() {
        Activity home = openEvent("Open Summit");
        tap(home, "Main stage live");
        shown(home, LiveStreamDetailToolbarFragment.class);
        // Waiting for "Polls" ensures the detail page has loaded its entry buttons before tests
        // click them by id.
        assertTrue(shows(home, "Polls"));
        return home;
    }

    /**
     * Puts the text into the MessageInput's edit field and then clicks the second child of its
     * layout to submit. The view passed in must be a MessageInput, or the cast fails.
     */
    static void send(View input, String text) {
        ((MessageInput) input).getInputEditText().setText(text);
        ((ViewGroup) input).getChildAt(1).performClick();
    }
    // endregion

    /** J27: the stream's page from the landing, with its chat, Q&A and polls entries. */
    @Test
    public void liveStreamDetailOpensChatQAAndPolls() {
        Activity home = openLiveStream();
        // Unlike find, this uses whole-text equality, so the labels must read exactly "Chat" and
        // "Q&A".
        assertTrue(texts(home).contains("Chat") && texts(home).contains("Q&A"));
        // Every entry is clicked from the same home screen, and each one must start its own screen
        // showing the matching page.
        click(home.getWindow().getDecorView(), R.id.text_button_chat);
        started(home, GroupChatToolbarFragment.class);
        click(home.getWindow().getDecorView(), R.id.text_button_qa);
        started(home, QAListFragment.class);
        click(home.getWindow().getDecorView(), R.id.text_button_polling);
        started(home, PollingToolbarFragment.class);
    }

    /** J28: the player, its viewer count from the watch ping, its chat/Q&A/poll buttons, a new question lighting the Q&A badge and, after a visit of the Polls page, a new poll the polls badge. */
    @Test
    public void playerShowsViewerCountAndButtons() throws Exception {
        Activity home = openLiveStream();
        // Opens the player screen from the stream's detail page.
        click(home.getWindow().getDecorView(), R.id.view_btn_live_stream);
        Activity player = started(home, AmazonPlayerActivity.class);
        assertTrue(shows(player, "Main stage live"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.frame_player_q_a).getVisibility());
        TextView viewers = player.findViewById(R.id.text_view_count);
        // The count reads "1" once the signed-in user's watch ping is the only viewer the backend
        // counts.
        assertTrue(texts(player).toString(), waitUntil(() -> "1".contentEquals(viewers.getText()), 10_000));
        // A question posted by another attendee through the backend returns HTTP 200 and should
        // light the Q&A badge without any tap.
        assertEquals(200, LiveProbe.postAs("jonas@example.com",
                "v4/events/1/components/23/live_streams/1/question_and_answer/questions", "{\"question\":\"Is there a break?\"}"));
        View badge = player.findViewById(R.id.text_notification_badge_q_a);
        assertTrue(waitUntil(() -> badge.getVisibility() == View.VISIBLE, 10_000));
        click(player.getWindow().getDecorView(), R.id.text_button_polling);
        // The Polls page opens inside the player itself rather than as a new screen, so its text
        // is awaited in the player.
        assertTrue(shows(player, "Scaling the backend (0)"));
        player.onBackPressed();
        // The polls badge is checked only after the Polls page is fully gone, because a poll
        // arriving while it is open would not need the badge.
        assertTrue(waitUntil(() -> search(((FragmentActivity) player).getSupportFragmentManager(), PollingToolbarFragment.class) == null, 10_000));
        LiveProbe.addPoll(1, "Shall we take a break?");
        View pollsBadge = player.findViewById(R.id.text_notification_badge_polling);
        // The badge is looked up once and then polled for visibility, so it must be the same view
        // the player keeps showing.
        assertTrue(waitUntil(() -> pollsBadge.getVisibility() == View.VISIBLE, 10_000));
    }

    /** J31: the stream's polls, others' votes arriving on the open page, and my vote counted by the backend. */
    @Test
    public void pollsListAndVote() throws Exception {
        Activity home = openLiveStream();
        click(home.getWindow().getDecorView(), R.id.text_button_polling);
        Activity polls = started(home, PollingToolbarFragment.class);
        // Each label ends with its vote count in parentheses, and it starts at 0.
        assertTrue(shows(polls, "Scaling the backend (0)"));
        String vote = "v3/events/1/components/23/live_streams/1/polls/1/vote";
        // Two other attendees vote for answer 2. The next wait expects exactly that label to go
        // from (0) to (2), while the other option stays at (0).
        assertEquals(200, LiveProbe.postAs("jonas@example.com", vote, "{\"answer_id\":2}"));
        assertEquals(200, LiveProbe.postAs("tom@example.com", vote, "{\"answer_id\":2}"));
        assertTrue(texts(polls).toString(), waitUntil(() -> texts(polls).containsAll(List.of("Opening keynote (0)", "Scaling the backend (2)")), 10_000));
        tap(polls, "Scaling the backend");
        // The row is fetched only once, so the waits below pass only if the probe updates this
        // same object in place.
        JsonObject poll = LiveProbe.rows("poll").get(0);
        // Tapping the label casts the signed-in user's vote. The backend's _votes entry under key
        // "1" must then hold 2, the same answer id the two posted votes used, and the shown count
        // goes from 2 to 3.
        assertTrue(waitUntil(() -> poll.getAsJsonObject("_votes").has("1"), 5_000));
        assertEquals(2, poll.getAsJsonObject("_votes").get("1").getAsLong());
        assertTrue(texts(polls).toString(), shows(polls, "Scaling the backend (3)"));
    }

    /** J30: the stream's questions, an anonymous question asked, a blank one refused (the input given back), and another's arriving live. */
    @Test
    public void qaListAskAndLiveUpdate() throws Exception {
        Activity home = openLiveStream();
        // The highest thread id is taken before the Q&A screen opens, so that only threads started
        // by that screen are gathered later.
        long lastBefore = lastThreadId();
        click(home.getWindow().getDecorView(), R.id.text_button_qa);
        Activity qa = started(home, QAListFragment.class);
        QAListFragment list = shown(qa, QAListFragment.class);
        assertTrue(shows(qa, "Will the talks be recorded?"));
        // Gathered after the list has loaded, because the screen's worker threads exist by then.
        List<Thread> started = poolThreadsSince(lastBefore);
        click(qa.getWindow().getDecorView(), R.id.switchAnonymous);
        send(qa.findViewById(R.id.messageInput), "Is there a replay?");
        // The fixture held three questions, so the new one is the fourth row, at index 3, where
        // its anonymous flag is checked.
        assertTrue(waitUntil(() -> LiveProbe.rows("question").size() == 4, 5_000));
        assertTrue(LiveProbe.rows("question").get(3).get("is_anonymous").getAsBoolean());
        // The question is looked for in the fragment's item list rather than the views, so a row
        // scrolled out of sight still counts.
        assertTrue(waitUntil(() -> listed(list, "Is there a replay?"), 5_000));
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // RxJava sends errors that no subscriber can take to this handler. Collecting them lets
        // the test require that the blank question raises none.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // Three spaces make a blank question, which must be refused with a message and no request.
        send(qa.findViewById(R.id.messageInput), "   ");
        assertTrue(texts(qa).toString(), shows(qa, "The question is empty"));
        // The refused text stays in the input rather than being cleared.
        assertEquals("   ", ((MessageInput) qa.findViewById(R.id.messageInput)).getInputEditText().getText().toString());
        // Passes only if no undelivered error arrives within one second.
        assertFalse(String.valueOf(undelivered), waitUntil(() -> !undelivered.isEmpty(), 1_000));
        assertEquals(200, LiveProbe.postAs("jonas@example.com",
                "v4/events/1/components/23/live_streams/1/question_and_answer/questions", "{\"question\":\"Where are the slides?\"}"));
        assertTrue(waitUntil(() -> listed(list, "Where are the slides?"), 5_000));
        // closed, the screen ends the threads it started
        new Instrumentation().callActivityOnDestroy(qa);
        // Already destroyed here, so it is dropped from the list that closeScreens destroys.
        screens.remove(qa);
        // Passes as soon as at least one of the gathered pool threads has ended.
        assertTrue(waitUntil(() -> started.stream().anyMatch(t -> !t.isAlive()), 5_000));
    }

    static boolean listed(QAListFragment list, String question) {
        // Compares the whole question text for equality, not a prefix as find does.
        for (Question q : list.getItemList()) if (question.equals(q.getQuestion())) return true;
        return false;
    }

    /** A message in the event's group chat store, as a chat client writes it. */
    static void chatMessage(String id, long attendeeId, String body, long at) {
        Map<String, Object> message = new HashMap<>();
        message.put("chat_id", "live-1");
        message.put("attendee_id", attendeeId);
        // The stored body is the ciphertext produced by sealed, not the plain text.
        message.put("body", sealed(attendeeId, body));
        message.put("created_at", at);
        message.put("updated_at", at);
        message.put("deleted_at", -1L);
        // A merge write leaves any other fields of an existing document in place.
        event().collection("group_chat_messages").document(id).set(message, SetOptions.merge());
    }

    /** The body sealed as the writer's client does it, with a group chat key of the key service. */
    static String sealed(long writerId, String body) {
        GroupChatMessage message = new GroupChatMessage("live-1", writerId, 0);
        message.setBody(body);
        // Encrypts as the writer, so the message is sealed with that attendee's group chat key.
        E2eKeyService.getInstance().signIn(writerId);
        // blockingGet waits on the encryption's single result and takes the sealed body from the
        // returned message.
        String sealed = new CryptoInteractorImpl().encryptGroupChatMessage(message, writerId).blockingGet().getBody();
        User me = SessionManager.getCurrentUser();
        // Signs the key service back in as the session's user, so the app keeps working as that
        // user. With no session user, it stays signed in as the writer.
        if (me != null) E2eKeyService.getInstance().signIn(me.getId());
        return sealed;
    }

    static DocumentReference event() {
        // The path is v4 / event_based / events / 1, where the group chat collections live.
        return FirebaseFirestore.getInstance().collection("v4").document("event_based").collection("events").document("1");
    }

    /** J29: the stream's chat: its messages, one sent, one from another attendee arriving live; the sent one there on reopening. */
    @Test
    public void groupChatLoadSendAndLiveUpdate() {
        // The chat document linking chat "live-1" to live stream 1 must exist before the stream is
        // opened, so the chat screen can find its chat.
        event().collection("group_chats").document("live-1").set(Map.of("chat_id", "live-1", "relations", Map.of("live_stream_id", 1L)), SetOptions.merge());
        // Dated a minute in the past, so it is already stored when the chat loads its history.
        chatMessage("m1", 2, "Hello from Jonas", System.currentTimeMillis() - 60_000);
        Activity home = openLiveStream();
        long lastBefore = lastThreadId();
        click(home.getWindow().getDecorView(), R.id.text_button_chat);
        Activity chat = started(home, GroupChatToolbarFragment.class);
        assertTrue(texts(chat).toString(), shows(chat, "Hello from Jonas"));
        // The condition never holds, so this acts only as a one second pause before sending.
        waitUntil(() -> false, 1_000);
        send(chat.findViewById(R.id.message), "Hi all");
        assertTrue(shows(chat, "Hi all"));
        // Dated a second ahead, so it is newer than the message just sent.
        chatMessage("m2", 4, "Welcome, Maya", System.currentTimeMillis() + 1_000);
        assertTrue(texts(chat).toString(), shows(chat, "Welcome, Maya"));
        // The pool threads are gathered before destruction, while the ones the chat started are
        // still alive.
        List<Thread> started = poolThreadsSince(lastBefore);
        new Instrumentation().callActivityOnDestroy(chat);
        screens.remove(chat);
        // closed, the screen ends the threads it started
        assertTrue(waitUntil(() -> started.stream().anyMatch(t -> !t.isAlive()), 5_000));
        click(home.getWindow().getDecorView(), R.id.text_button_chat);
        Activity reopened = started(home, GroupChatToolbarFragment.class);
        // Reopening shows the sent message, which proves it was stored and not only drawn by the
        // first screen.
        assertTrue(texts(reopened).toString(), shows(reopened, "Hi all"));
    }
    /**
     * J32: the video rooms of the event, joining one (the call shows my tile, the microphone on), its participants page
     * listing me; J38 there: a stranger's row connects, a connection's user dialog offers to remove it, and the
     * connection's row leaves the call for the connection's detail; back from there the call joins again and stays
     * joined until its Leave.
     */
    @Test
    public void videoRoomsListAndJoin() throws Exception {
        // Jonas (my connection) and Tom (whom I have not asked yet) are in the room
        LiveProbe.rows("connection").removeIf(c -> c.get("target_id").getAsLong() == 4);
        // Two other attendees join the first room through the backend before the signed-in user
        // opens the list.
        for (String email : List.of("jonas@example.com", "tom@example.com")) {
            assertEquals(200, LiveProbe.postAs(email, "v4/events/1/components/24/video_rooms/1/attendees", "{}"));
        }
        Activity home = openEvent("Open Summit");
        tap(home, "Video rooms");
        assertTrue(texts(home).toString(), shows(home, "Coffee corner"));
        tap(home, "Join");
        Activity room = started(home, VideoRoomVideoChatFragment.class);
        // A count of 3 means the two posted attendees plus the signed-in user's own join.
        assertTrue(waitUntil(() -> inRoom() == 3, 5_000));
        assertTrue(texts(room).toString(), shows(room, "Maya Chen"));
        // The microphone button's selected state shows that the microphone is on.
        assertTrue(waitUntil(() -> room.findViewById(R.id.image_button_microphone).isSelected(), 5_000));
        click(room.getWindow().getDecorView(), R.id.image_button_participants);
        VideoRoomParticipantListFragment participants = shown(room, VideoRoomParticipantListFragment.class);
        assertTrue(waitUntil(() -> find(participants.getView(), "Maya Chen") != null, 10_000));

        View tom = row(participants, "Tom Okafor");
        // The signed-in user's own row must not offer Connect.
        assertFalse(StartApp.visibleTexts(row(participants, "Maya Chen")).contains("Connect"));
        find(tom, "Connect").performClick();
        // The request is stored with source 1, the signed-in user, and target 4, the attendee
        // whose connection row was removed above.
        assertTrue(waitUntil(() -> LiveProbe.rows("connection").stream().anyMatch(c -> c.get("source_id").getAsLong() == 1
                && c.get("target_id").getAsLong() == 4), 5_000));
        assertTrue(rowShows(participants, "Tom Okafor", "Sent"));
        row(participants, "Jonas Berg").performClick();
        // Tapping a connection's row opens a dialog whose positive button removes the connection.
        // It is only checked here, then dismissed.
        androidx.appcompat.app.AlertDialog user = dialog();
        assertEquals("Remove connection", user.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        user.dismiss();
        find(row(participants, "Jonas Berg"), "Details").performClick();
        // Confirming Details leaves the call for the connection's detail page, which the count
        // dropping to 2 confirms.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        View detail = shown(room, ConnectionDetailToolbarFragment.class).requireView();
        assertTrue(texts(room).toString(), shows(room, "Jonas Berg") && detail.isShown());
        assertTrue(waitUntil(() -> inRoom() == 2, 5_000));
        click(detail, R.id.text_send_message);
        shown(room, MessageListToolbarFragment.class);

        // back to the call (its participants page closed) joins once and stays joined, with my tile, until its Leave
        FragmentManager pages = ((FragmentActivity) room).getSupportFragmentManager();
        // The first two backs close the message list and then the detail page. The third, after
        // the detail page is gone, closes the participants page.
        room.onBackPressed();
        room.onBackPressed();
        assertTrue(waitUntil(() -> search(pages, ConnectionDetailToolbarFragment.class) == null, 5_000));
        room.onBackPressed();
        assertTrue(waitUntil(() -> search(pages, VideoRoomParticipantListFragment.class) == null, 5_000));
        // Returning to the call rejoins it, bringing the count back to 3.
        assertTrue(waitUntil(() -> inRoom() == 3, 5_000));
        // A five second pause, after which the count must still be 3. A second join or a drop
        // would change it.
        waitUntil(() -> false, 5_000);
        assertEquals(3, inRoom());
        assertTrue(texts(room).toString(), shows(room, "Maya Chen"));
        click(room.getWindow().getDecorView(), R.id.text_button_leave);
        // Leaving asks for confirmation, and the positive button must finish the screen.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(room::isFinishing, 5_000));
        new Instrumentation().callActivityOnDestroy(room);
        screens.remove(room);
        // Only after the screen is destroyed does the backend count fall back to the two other
        // attendees.
        assertTrue(waitUntil(() -> inRoom() == 2, 5_000));
    }

    /** J32 with the screen made again (a rotation): the same event's rooms; leaving the list ends the threads it started. */
    @Test
    public void videoRoomsAcrossRotationAndLeave() {
        Activity home = openEvent("Open Summit");
        tap(home, "Video rooms");
        assertTrue(shows(home, "Coffee corner"));
        long lastBefore = lastThreadId();
        // The recreated activity replaces the old one in the list, so the live one is destroyed
        // after the test.
        Activity turned = StartApp.recreate(home);
        screens.set(screens.indexOf(home), turned);
        assertTrue(texts(turned).toString(), shows(turned, "Coffee corner"));
        List<Thread> started = poolThreadsSince(lastBefore);
        // The recreated room list must start pool threads of its own, or the later check that one
        // ends would prove nothing.
        assertFalse(started.isEmpty());
        turned.onBackPressed();
        // One back removes the room list, after which at least one of its threads must end.
        assertTrue(waitUntil(() -> search(((FragmentActivity) turned).getSupportFragmentManager(), VideoRoomListFragment.class) == null, 5_000));
        assertTrue(waitUntil(() -> started.stream().anyMatch(t -> !t.isAlive()), 5_000));
    }

    static long lastThreadId() {
        // New threads get higher ids than those already present, so threads started later can be
        // picked out by id. With no threads, this returns 0.
        return Thread.getAllStackTraces().keySet().stream().mapToLong(Thread::getId).max().orElse(0);
    }

    /** The threads of the executors that Executors makes, started after the thread of this id. */
    static List<Thread> poolThreadsSince(long lastId) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getId() > lastId && t.getName().startsWith("pool-")).collect(Collectors.toList());
    }

    /** How many the backend counts in the event's first video room. */
    private static long inRoom() {
        // Reads the first video_room row afresh on every call, so polling it follows the backend's
        // live count.
        return LiveProbe.rows("video_room").get(0).get("participant_count").getAsLong();
    }

    /** J32: a join refused for a ban (30003) closes the call, and the room list tells so on my return. */
    @Test
    public void bannedJoinShowsTheNoticeOnReturn() {
        Activity home = openEvent("Open Summit");
        tap(home, "Video rooms");
        assertTrue(shows(home, "Coffee corner"));
        // Puts id 1, the signed-in user, into the first room's _banned list before the join is
        // tried.
        LiveProbe.rows("video_room").get(0).add("_banned", com.google.gson.JsonParser.parseString("[1]"));
        tap(home, "Join");
        Activity room = started(home, VideoRoomVideoChatFragment.class);
        assertTrue(waitUntil(room::isFinishing, 5_000));
        // Pauses and resumes the home screen through Activity's internal methods, standing in for
        // the user's return once the call has closed.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "return"));
        // The notice is compared by its resource string, so the test holds in any locale.
        String removed = home.getString(R.string.video_room_removed_message);
        android.app.Dialog[] shown = new android.app.Dialog[1];
        // The latest dialog must be showing and must contain the removal notice within 5 seconds.
        assertTrue(waitUntil(() -> (shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && StartApp.visibleTexts(shown[0].getWindow().getDecorView()).contains(removed), 5_000));
    }

    /** A chat switched off by the organiser while open tells so and closes. */
    @Test
    public void disabledChatClosesTheScreen() {
        // As in the chat test, the chat document must exist before the stream's chat is opened.
        event().collection("group_chats").document("live-1").set(Map.of("chat_id", "live-1", "relations", Map.of("live_stream_id", 1L)), SetOptions.merge());
        Activity home = openLiveStream();
        click(home.getWindow().getDecorView(), R.id.text_button_chat);
        Activity chat = started(home, GroupChatToolbarFragment.class);
        // The condition never holds, so this is a 1.5 second pause with the chat open before it is
        // switched off.
        waitUntil(() -> false, 1_500);
        LiveProbe.setStreamChat(1, false);
        String disabled = chat.getString(R.string.chat_has_been_disabled);
        // The switch-off is reported through a toast, read from Robolectric's record of the latest
        // toast.
        assertTrue(waitUntil(() -> disabled.equals(ShadowToast.getTextOfLatestToast()), 10_000));
        assertTrue(waitUntil(chat::isFinishing, 5_000));
    }
}
