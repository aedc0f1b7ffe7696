/*
 * Runs the one-to-one chat screens against the backend and Firestore and checks what is stored
 * there as well as what is shown. The helpers build a FirestoreInteractor from the app's own
 * component, so a test can read conversation documents and write messages as another member while
 * the screens update live. Flows that switch users log out, destroy every open screen and log in
 * again, which lets one test act as both sides. Users are addressed by id: the signed-in user is 1
 * and the conversation partner is 2, with users 3 and 4 added or included where a test needs them.
 */
package com.zalviren.carbon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.tasks.Task;
import com.stfalcon.chatkit.messages.MessageInput;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor;
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractorImpl;
import com.zalviren.carbon.provider.manager.firestore.crypto.CryptoInteractorImpl;
import com.zalviren.carbon.provider.manager.firestore.crypto.E2eKeyService;
import com.zalviren.carbon.provider.network.CarbonNetworkManager;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractorImpl;
import com.zalviren.carbon.model.chatkit.MessageStateHolder;
import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.SelectMembersActivity;
import com.zalviren.carbon.view.home.pages.chatkit.message.detail.ConversationDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import backend.BackendProbe;
import backend.MeProbe;

/**
 * J36 1:1 chat: list, send (stored encrypted, read by the other member) and receive live, detail
 * (members, mute, add members, report).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest extends MeFlow {

    /**
     * Builds the same Firestore, user and crypto interactors the app uses, wired from the app
     * component's network manager, session manager and Realm, so that test writes go through the
     * app's encryption.
     */
    static FirestoreInteractor firestore() {
        AppComponent app = CarbonApp.getInstance().getAppComponent();
        return new FirestoreInteractorImpl(app.carbonNetworkManagerSingle().map(CarbonNetworkManager::getFirestoreService),
                new UserInteractorImpl(app.sessionManager(), app.realmInteractor(),
                        app.carbonNetworkManagerSingle().map(CarbonNetworkManager::getUserService), app.carbonTelemetryListener()),
                new CryptoInteractorImpl());
    }

    /**
     * Polls for up to five seconds before it reads the result; a task that is still unfinished
     * then makes getResult fail rather than return stale data.
     */
    static DocumentSnapshot get(Task<DocumentSnapshot> task) {
        waitUntil(task::isComplete, 5_000);
        return task.getResult();
    }

    /**
     * Fires a toolbar menu action directly, as if the item had been tapped, on the first Toolbar
     * found in the page.
     */
    static void menu(Fragment page, int itemId) {
        ((Toolbar) find(page.requireView(), Toolbar.class, null)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** From Jonas's connection detail, the conversation its "send message" starts. */
    static Conversation conversationWithJonas(Activity home, FirestoreInteractor firestore) {
        // The send-message action on the connection detail creates the conversation with user 2.
        click(ConnectionsJobTest.open(home, R.id.text_me_connections, "Jonas Berg"), R.id.text_send_message);
        shown(home, MessageListToolbarFragment.class);
        Conversation[] created = new Conversation[1];
        // The array is a holder the lambda can write to; an empty lookup leaves it null, so the
        // wait keeps polling until the conversation exists.
        firestore.checkConversationExistsWithParticipants(new ArrayList<>(List.of(2L))).subscribe(c -> created[0] = c.isEmpty() ? null : c.get(0));
        assertTrue(waitUntil(() -> created[0] != null, 5_000));
        return created[0];
    }

    /**
     * Opens the conversation from the chat tab's list and waits until the message page shows the
     * partner's name in its header.
     */
    static MessageListToolbarFragment openConversation(Activity home) {
        select(home, R.id.navigationChat);
        View list = page(home, ConversationListToolbarFragment.class).requireView();
        waitFor(list, "Jonas Berg");
        clickText(list, "Jonas Berg");
        MessageListToolbarFragment messages = page(home, MessageListToolbarFragment.class);
        waitFor(messages.requireView(), "Jonas Berg");
        return messages;
    }

    /**
     * String.valueOf turns a missing field into "null" and a list into text such as "[1]", so
     * callers compare plain strings.
     */
    static String field(DocumentReference document, String name) {
        return String.valueOf(get(document.get()).get(name));
    }

    /** Details → Add members → Priya, in the conversation's detail page. */
    static void addPriya(Activity home, ConversationDetailFragment detail) {
        waitFor(detail.requireView(), "Jonas Berg");
        menu(detail, R.id.action_add);
        // The Add action starts the member picker as a new activity, and the test builds that
        // screen itself from the started intent.
        Intent pick = shadowOf(home).getNextStartedActivity();
        Activity picker = open(pick);
        assertEquals(SelectMembersActivity.class, picker.getClass());
        waitFor(picker.getWindow().getDecorView(), "Priya Nair");
        clickText(picker.getWindow().getDecorView(), "Priya Nair");
        click(picker.getWindow().getDecorView(), R.id.text_select_members_done);
        // The picker's result code and intent are handed back to the home screen by hand, so the
        // detail page receives the picked member.
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(detail.requireView(), "Priya Nair");
    }

    /** A sign-in account whose uid the backend has from an earlier sign-in. */
    static void accountSignedInBefore(String email) {
        // Creating the account signs it in, which gives the current user whose uid is then copied
        // onto the backend record.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        BackendProbe.user(email).addProperty("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Signing out again leaves the test to start signed out, as logIn expects.
        FirebaseAuth.getInstance().signOut();
    }

    /** Logs out and in again as another user, on the chat tab. */
    private Activity chatAs(Activity home, String email) {
        // Logging out from settings and then destroying every screen stops the old session's
        // screens from reacting to the new sign-in.
        click(MeJobsTest.settings(home), R.id.text_log_out);
        next(home);
        closeScreens();
        Activity other = logIn(email, "secret1");
        select(other, R.id.navigationChat);
        return other;
    }

    /** Ends the screens left open (finished ones too, as the device does), so none answers the next sign-in. */
    static void closeScreens() {
        // EnumSet.range walks every lifecycle stage from PRE_ON_CREATE through RESTARTED in enum
        // order.
        for (Stage stage : EnumSet.range(Stage.PRE_ON_CREATE, Stage.RESTARTED)) {
            // The loop walks a copy, so destroying an activity, which moves it to another stage,
            // does not disturb the iteration.
            for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                new Instrumentation().callActivityOnDestroy(activity);
            }
        }
    }

    /**
     * Priya, added to Maya's conversation with Jonas, reads what Maya sends from the screen she had
     * open; her chat tab lists it and one she was added to after its last message.
     */
    @Test
    public void addedMemberReadsWhatIsSentAfter() {
        accountSignedInBefore("priya@example.com");
        Activity home = logIn("maya@example.com", "secret1");
        // The second stored connection row is marked accepted so that the chat can be opened from
        // that connection's detail.
        MeProbe.all("connection").get(1).addProperty("status", "accepted");
        click(ConnectionsJobTest.open(home, R.id.text_me_connections, "Jonas Berg"), R.id.text_send_message);
        MessageListToolbarFragment messages = shown(home, MessageListToolbarFragment.class);
        waitFor(messages.requireView(), "Jonas Berg");
        menu(messages, R.id.action_details);
        addPriya(home, page(home, ConversationDetailFragment.class));
        // Going back from the detail page returns to the open message page, where user 3 is
        // already a member before anything is sent.
        home.onBackPressed();
        View input = find(page(home, MessageListToolbarFragment.class).requireView(), MessageInput.class, null);
        ((MessageInput) input).getInputEditText().setText("Welcome Priya");
        find(input, android.widget.ImageButton.class, null).performClick();
        waitFor(messages.requireView(), "Welcome Priya");
        FirestoreInteractor firestore = firestore();
        Conversation[] withTom = new Conversation[1];
        // Creates a second conversation with user 4, sends its only message as user 1, and only
        // then adds user 3, so user 3 joins after that conversation's last message.
        firestore.createConversation(new ArrayList<>(List.of(4L))).flatMap(c -> firestore
                .createTextMessage(c.getId(), c.getMemberIds(), 1L, "Hi Tom", new MessageStateHolder())
                .flatMap(m -> firestore.addParticipantListToConversation(c.getId(), c.getMemberIds(), List.of(3L))))
                .subscribe(c -> withTom[0] = c);
        assertTrue(waitUntil(() -> withTom[0] != null, 5_000));

        Activity priya = chatAs(home, "priya@example.com");
        View list = page(priya, ConversationListToolbarFragment.class).requireView();
        // The second conversation shows up in user 3's list under the names of its other two
        // members.
        waitFor(list, "Maya Chen, Tom Okafor");
        // Tapping the welcome message's preview opens the first conversation on user 3's side,
        // where the message must be readable.
        clickText(list, "Welcome Priya");
        waitFor(page(priya, MessageListToolbarFragment.class).requireView(), "Welcome Priya");
    }

    @Test
    public void conversationMessagesAndDetail() {
        Activity home = logIn("maya@example.com", "secret1");
        MeProbe.all("connection").get(1).addProperty("status", "accepted");
        FirestoreInteractor firestore = firestore();
        Conversation created = conversationWithJonas(home, firestore);
        MessageListToolbarFragment messages = openConversation(home);
        View input = find(messages.requireView(), MessageInput.class, null);
        ((EditText) find(input, EditText.class, null)).setText("Hello Jonas");
        find(input, android.widget.ImageButton.class, null).performClick();
        waitFor(messages.requireView(), "Hello Jonas");
        // Reads the conversation document straight from Firestore and takes the last message as
        // stored.
        Message stored = get(firestore.getConversationDocumentRef(created.getId()).get()).toObject(Conversation.class).getLastMessage();
        // The stored text must not contain the plain words, which shows it is kept encrypted; on
        // failure the stored text is printed.
        assertFalse(stored.getText(), stored.getText().contains("Hello Jonas"));
        // Writing a message as user 2 through the interactor checks that messages arrive live on
        // the open page.
        firestore.createTextMessage(created.getId(), created.getMemberIds(), 2L, "Hi Maya", new MessageStateHolder()).subscribe();
        waitFor(messages.requireView(), "Hi Maya");

        menu(messages, R.id.action_details);
        ConversationDetailFragment detail = page(home, ConversationDetailFragment.class);
        waitFor(detail.requireView(), "Jonas Berg");
        waitFor(detail.requireView(), "Maya Chen");
        Switch notifications = detail.requireView().findViewById(R.id.switch_chat_notification);
        // The switch only becomes usable once the detail has loaded, so the test waits for that
        // before tapping it.
        assertTrue(waitUntil(notifications::isEnabled, 5_000));
        notifications.performClick();
        // Muting stores the signed-in user's id, giving exactly "[1]".
        assertTrue(waitUntil(() -> String.valueOf(get(firestore.getConversationDocumentRef(created.getId()).get())
                .get("muted_user_ids")).equals("[1]"), 5_000));

        addPriya(home, detail);
        assertTrue(waitUntil(() -> String.valueOf(get(firestore.getConversationDocumentRef(created.getId()).get())
                .get("member_ids")).contains("3"), 5_000));

        click(detail.requireView(), R.id.text_report_action);
        assertEquals(home.getString(R.string.frame_report_title), ((android.widget.TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // After signing in user 2's keys, decrypting the stored message must give back the plain
        // text, so the other member can read it.
        E2eKeyService.getInstance().signIn(2L);
        assertEquals("Hello Jonas", new CryptoInteractorImpl().decryptMessage(stored).blockingGet().getText());
    }

    @Test
    public void olderSelectedAndTypedMessages() {
        accountSignedInBefore("jonas@example.com");
        Activity home = logIn("maya@example.com", "secret1");
        FirestoreInteractor firestore = firestore();
        Conversation conversation = conversationWithJonas(home, firestore);
        // 56 slots let message n keep its id at index n; index 0 stays unused.
        String[] ids = new String[56];
        // Messages are written one at a time and each one is awaited, so Message 1 through Message
        // 55 are stored in order.
        for (int i = 1; i <= 55; i++) {
            int n = i;
            firestore.createTextMessage(conversation.getId(), conversation.getMemberIds(), 1L, "Message " + n, new MessageStateHolder())
                    .subscribe(m -> ids[n] = m.getId());
            assertTrue(waitUntil(() -> ids[n] != null, 5_000));
        }
        MessageListToolbarFragment messages = openConversation(home);
        View root = messages.requireView();
        waitFor(root, "Message 55");
        ((RecyclerView) root.findViewById(R.id.recycler_message_list)).scrollToPosition(0);
        waitFor(root, "Message 1");

        MenuItem delete = ((Toolbar) find(root, Toolbar.class, null)).getMenu().findItem(R.id.action_delete);
        // A long press starts a selection and shows the delete action.
        find(root, TextView.class, "Message 55").performLongClick();
        assertTrue(delete.isVisible());
        // A plain tap on the only selected message deselects it, which hides delete again.
        find(root, TextView.class, "Message 55").performClick();
        assertFalse(delete.isVisible());
        find(root, TextView.class, "Message 55").performLongClick();
        // Long-pressing 55 and then tapping 54 selects both, and delete removes exactly those two
        // while 53 stays.
        find(root, TextView.class, "Message 54").performClick();
        menu(messages, R.id.action_delete);
        assertTrue(waitUntil(() -> find(root, TextView.class, "Message 54") == null && find(root, TextView.class, "Message 55") == null, 5_000));
        assertTrue(find(root, TextView.class, "Message 53") != null);

        ((EditText) find(find(root, MessageInput.class, null), EditText.class, null)).setText("Hi");
        DocumentReference document = firestore.getConversationDocumentRef(conversation.getId());
        // Typing puts user 1 in typing_ids, and within five seconds the list must fall back to
        // empty.
        assertTrue(waitUntil(() -> field(document, "typing_ids").equals("[1]"), 5_000));
        assertTrue(waitUntil(() -> field(document, "typing_ids").equals("[]"), 5_000));

        // deleted for me only: Jonas still reads them
        Activity jonas = chatAs(home, "jonas@example.com");
        View list = page(jonas, ConversationListToolbarFragment.class).requireView();
        waitFor(list, "Maya Chen");
        clickText(list, "Maya Chen");
        View his = page(jonas, MessageListToolbarFragment.class).requireView();
        // The other member's screen still shows both messages that were deleted on the first side.
        waitFor(his, "Message 55");
        waitFor(his, "Message 54");
    }
}
