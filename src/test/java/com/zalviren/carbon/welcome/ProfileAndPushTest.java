/*
 * Tests editing the signed-in user's profile from two entry points, and the push path, under
 * Robolectric. The profile tests reach the shared profile form from the Me tab or from the
 * invite-only dialog's update action, change fields, and check BackendProbe and the Me page. The
 * push test builds message bundles with push, hands them to the FMS service, and checks stored
 * announcements through Realm with stored. It then follows a notification's content intent through
 * the splash screen into home. tap and find are local view-search helpers used by these tests.
 */
package com.zalviren.carbon.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonParser;
import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.service.remote.fcm.FMS;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment;
import com.zalviren.carbon.view.home.pages.me.MeFragment;
import com.zalviren.carbon.view.splash.SplashScreenActivity;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendProbe;
import io.realm.Realm;

/** J6 edit my profile and J8 push, signed in from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndPushTest extends WelcomeFlow {

    /** From the Me page: a save closes the editor, keeps my social accounts, and Me shows the saved name. */
    @Test
    public void editMyProfile() {
        // Gives the user one social account beforehand, so the save can be checked to keep it: the
        // list must still have size 1.
        BackendProbe.user("maya@example.com").add("accounts", JsonParser.parseString("[{\"type_id\":2,\"detail\":\"mayachen\"}]"));
        Activity home = logIn("maya@example.com", "secret1");
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationHome)).setSelectedItemId(R.id.navigationMe);
        click(page(home, MeFragment.class).requireView(), R.id.text_me_edit_profile);
        View info = page(home, UserInfoFragment.class).requireView();
        // The terms checkbox is hidden when the form edits an existing profile.
        assertEquals(View.GONE, info.findViewById(R.id.checkboxTerms).getVisibility());
        String firstName = BackendProbe.user("maya@example.com").get("first_name").getAsString();
        // The form must be pre-filled with the stored first name.
        assertEquals(firstName, ((EditText) info.findViewById(R.id.textInputFirstName)).getText().toString());
        type(info, R.id.textInputFirstName, "Mia");
        type(info, R.id.textInputTitle, "Chief Tester");
        // a photo taken with the camera: it writes where the app told it, and its result has no address
        click(info, R.id.imageAvatar);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.info_take_profile_photo));
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app must pass an output address in EXTRA_OUTPUT. Because the result data is null,
        // the saved picture_url can only come from this address.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        click(info, R.id.btnNext);
        // The stored title changing signals that the save reached the backend.
        assertTrue(waitUntil(() -> "Chief Tester".equals(BackendProbe.user("maya@example.com").get("title").getAsString()), 5_000));
        assertEquals(photo.toString(), BackendProbe.user("maya@example.com").get("picture_url").getAsString());
        assertEquals(1, BackendProbe.user("maya@example.com").getAsJsonArray("accounts").size());
        // The Me page must show the new first name at the start of the full name.
        assertTrue(waitUntil(() -> home.findViewById(R.id.text_full_name) != null
                && ((TextView) home.findViewById(R.id.text_full_name)).getText().toString().startsWith("Mia "), 5_000));
    }

    /** Opened by the edit route (the invite-only dialog's "Update profile"), a save shows the saved name on the Me page under the editor. */
    @Test
    public void editMyProfileFromTheEditRoute() {
        Activity home = logIn("jonas@example.com", "secret1");
        tap(page(home, EventsHomeToolbarFragment.class).requireView(), "Invite Day");
        // Opens the event overview that the tap on "Invite Day" started from home.
        Activity overview = open(next(home));
        click(page(overview, EventOverviewFragment.class).requireView(), R.id.button_join);
        // Joining this event must show a dialog, whose update action opens the profile form.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5_000));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), overview.getString(R.string.update_profile));
        // The profile form is found in home, not in the overview activity.
        View info = page(home, UserInfoFragment.class).requireView();
        type(info, R.id.textInputFirstName, "Jo");
        click(info, R.id.btnNext);
        assertTrue(waitUntil(() -> "Jo".equals(SessionManager.getCurrentUser().getFirstName()), 5_000));
        assertTrue(waitUntil(() -> ((TextView) page(home, MeFragment.class).requireView().findViewById(R.id.text_full_name))
                .getText().toString().startsWith("Jo "), 5_000));
    }

    /** Taps the view showing the text (or its nearest clickable parent), once shown. */
    private static void tap(View root, String text) {
        // A one-element array lets the polling lambda keep the view it found; the assert message
        // lists the visible texts.
        View[] found = new View[1];
        waitUntil(() -> (found[0] = find(root, text)) != null, 5_000);
        assertNotNull(text + " not shown in " + StartApp.visibleTexts(root), found[0]);
        View view = found[0];
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the CharSequence directly, without converting it to a String
        // first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The ViewGroup check is part of the loop condition, so leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The bundle carries the title and body both under gcm.n keys and as plain data keys, plus
     * type, root_id "1" and an optional announcement JSON. A null announcement is stored as null.
     */
    private static void push(String id, String title, String type, String announcement) {
        Bundle push = new Bundle();
        push.putString("google.message_id", id);
        push.putString("gcm.n.title", title);
        push.putString("gcm.n.body", title + ": details inside");
        push.putString("title", title);
        push.putString("body", title + ": details inside");
        push.putString("type", type);
        push.putString("root_id", "1");
        push.putString("announcement", announcement);
        // Creates the FMS service and sends it the bundle as intent extras. The arguments to
        // startCommand are flags 0 and start id 2.
        Robolectric.buildService(FMS.class, new Intent().putExtras(push)).create().startCommand(0, 2);
    }

    /**
     * Opens the default Realm for each call and closes it through try-with-resources. The result
     * is whether an announcement with this id exists.
     */
    private static boolean stored(long announcementId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(Announcement.class).equalTo("id", announcementId).findFirst() != null;
        }
    }

    /** The token on the backend; the open app's receiver stores a push's announcement; a tap on an older notification opens its own push's event. */
    @Test
    public void pushTokenTrayAndTap() {
        logIn("tom@example.com", "secret1");
        Context context = RuntimeEnvironment.getApplication();

        // The backend must store the device token as _notification_key within 5 s.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(waitUntil(() -> BackendProbe.user("tom@example.com").has("_notification_key")
                && token.equals(BackendProbe.user("tom@example.com").get("_notification_key").getAsString()), 5_000));

        // A type "1" push with announcement id 901 must be stored. The second push is type "7"
        // with no announcement.
        push("m-1", "Badge pickup", "1", "{\"id\":901,\"message\":\"Badges at the desk\"}");
        assertTrue(waitUntil(() -> stored(901), 2_000));
        push("m-2", "Session moved", "7", null);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default notification channel must exist.
        assertNotNull(manager.getNotificationChannel(context.getString(R.string.default_notification_channel_id)));
        // Picks the notification by its title. Its content intent must target the splash screen
        // and carry the push body.
        Notification badge = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Badge pickup".equals(String.valueOf(shadowOf(n).getContentTitle()))).findFirst().get();
        Intent tap = shadowOf(badge.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Badge pickup: details inside", tap.getStringExtra("body"));

        // Opens the splash screen from the tap intent, then the activity it starts, which must be
        // home.
        Activity home = open(next(open(tap)));
        assertEquals(HomeActivity.class, home.getClass());
        View landing = page(home, EventLandingFragment.class).requireView();
        // The landing page must show "Open Summit" and "Announcements" within 8 s.
        assertTrue(waitUntil(() -> StartApp.visibleTexts(landing).containsAll(List.of("Open Summit", "Announcements")), 8_000));
    }
}
