/*
 * Runs the Settings tasks of a logged-in user from the Me page: logging out, losing the Firebase
 * user, the settings rows and deleting the account. Each test starts with logIn and reaches
 * Settings through settings. It then checks both the screen the app moves to and the state left in
 * Firebase, the session manager and the backend, read through BackendProbe and MeProbe. Dialog
 * steps go through answer, which presses the latest dialog's positive button, so the answer calls
 * must follow the order in which the app shows its dialogs.
 */
package com.zalviren.carbon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalviren.carbon.R;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.pages.me.settings.SettingsFragment;
import com.zalviren.carbon.view.splash.SplashScreenActivity;
import com.zalviren.carbon.view.welcome.WelcomeActivity;
import com.drarerex.frame.provider.helper.AppInfoHelper;
import com.drarerex.frame.provider.manager.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import backend.BackendProbe;
import backend.MeProbe;

/** J7 log out and J35 the rest of Settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest extends MeFlow {

    static View settings(Activity home) {
        // Opens Settings from the Me tab and returns the SettingsFragment's view, on which the
        // tests click rows.
        click(me(home), R.id.text_me_settings);
        return page(home, SettingsFragment.class).requireView();
    }

    @Test
    public void logOut() {
        Activity home = logIn("maya@example.com", "secret1");
        // The messaging token is read before logging out, so the test can show that logout
        // replaced it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        click(settings(home), R.id.text_log_out);
        assertEquals(SplashScreenActivity.class, open(next(home)).getClass());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(SessionManager.getInstance().getUser());
        assertNotEquals(token, FirebaseMessaging.getInstance().getToken().getResult());
        // The backend's record for the user must have no _token left after logout.
        assertTrue(BackendProbe.user("maya@example.com").get("_token") == null);
    }

    /** A Firebase user removed while the app is open ends the session, as the launcher does for a start without one. */
    @Test
    public void removedFirebaseUserEndsTheSession() {
        Activity home = logIn("maya@example.com", "secret1");
        // Deleting the Firebase user while home is open must be noticed without any tap; the next
        // screen started is the splash.
        FirebaseAuth.getInstance().getCurrentUser().delete();
        Activity splash = open(next(home));
        assertEquals(SplashScreenActivity.class, splash.getClass());
        AlertDialog ended = (AlertDialog) dialog();
        // The session-ended dialog is found by its title text inside its window, not by id.
        assertTrue(find(ended.getWindow().getDecorView(), TextView.class, home.getString(R.string.session_not_valid_title)) != null);
        ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after the dialog is confirmed does the splash move on to welcome; the stored user
        // is cleared as well.
        assertEquals(WelcomeActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(SessionManager.getInstance().getUser());
    }

    /** Version, rate us (to the backend), feedback, a link, then the language through the launcher. */
    @Test
    public void settingsPage() {
        Activity home = logIn("maya@example.com", "secret1");
        View settings = settings(home);
        // The label is "Version " plus AppInfoHelper's version name, compared as an exact string.
        assertEquals("Version " + AppInfoHelper.getVersionName(), ((TextView) settings.findViewById(R.id.text_version)).getText().toString());

        click(settings, R.id.text_rate_us);
        // Confirms the rate-us dialog; the review then reaches the backend asynchronously, so the
        // next line polls MeProbe's _review list.
        answer(null);
        assertTrue(waitUntil(() -> !MeProbe.all("_review").isEmpty(), 5_000));
        // The store link is matched by its trailing package id; String.valueOf copes with intents
        // that carry no data string.
        assertTrue(started(home).stream().anyMatch(i -> String.valueOf(i.getDataString()).endsWith("id=com.zalviren.carbon")));

        click(settings, R.id.text_feedback);
        // dialog() returns the latest shown dialog both times, so the dismiss closes the feedback
        // dialog whose title was just checked.
        assertEquals(home.getString(R.string.frame_report_title), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog().dismiss();

        click(settings, R.id.text_legal);
        assertTrue(started(home).stream().anyMatch(i -> home.getString(R.string.privacy_policy_url).equals(i.getDataString())));

        click(settings, R.id.frame_language);
        AlertDialog spinner = (AlertDialog) dialog();
        ListView languages = spinner.getListView();
        // Position 1 picks the second language; LocaleManager.getLanguageKeyAt(1) below is the key
        // this choice must store.
        languages.performItemClick(null, 1, 1);
        // Two positive-button dialogs follow the choice before the restart intent is sent.
        answer(null);
        answer(null);
        Intent restart = next(home);
        assertEquals(restart.toString(), SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(LocaleManager.getLanguageKeyAt(1), LocaleManager.getLanguageKey(home));

        // Resetting the default locale and the application resources to English shows that the
        // restarted screens take their language from the stored key, not from the device
        // configuration.
        Locale.setDefault(Locale.ENGLISH);
        Configuration english = new Configuration(home.getResources().getConfiguration());
        english.setLocale(Locale.ENGLISH);
        home.getApplicationContext().getResources().updateConfiguration(english, null);
        // The restart intent opens the splash, whose next screen is home; German labels there and
        // on the Me page show that the chosen language applied.
        Activity restarted = open(next(open(restart)));
        assertNotNull(find(restarted.getWindow().getDecorView(), TextView.class, "Ich"));
        assertNotNull(find(me(restarted), TextView.class, "Mein Profil bearbeiten"));
    }

    /** Delete account: a wrong password keeps it, the right one deletes it and goes to the launcher. */
    @Test
    public void deleteAccountWithPassword() {
        Activity home = logIn("priya@example.com", "secret1");
        View settings = settings(home);
        click(settings, R.id.text_delete_account);
        answer(null);
        // The first answer confirms and the second fills the password prompt; a wrong password
        // must start no screen and must leave the backend user in place.
        answer("wrong12");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(BackendProbe.user("priya@example.com"));

        // The same two-dialog sequence with the right password removes the backend user and the
        // Firebase user and sends the app to the splash.
        click(settings, R.id.text_delete_account);
        answer(null);
        answer("secret1");
        assertEquals(SplashScreenActivity.class.getName(), next(home).getComponent().getClassName());
        assertNull(BackendProbe.user("priya@example.com"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
