/*
 * Launches the splash activity under different stored states and checks where it routes. Signed
 * out, it goes to welcome. With a Firebase user and a session, it goes home and events end up
 * stored in Realm. With an older installed version, it shows the update dialog, then the store
 * link, then the session dialog. Before each test a backend server starts on the port of the
 * configured API URL and signOut clears Firebase and the whole Realm; after each test the server
 * is stopped. storeSession must run before launch, since the splash reads the session when it
 * starts.
 */
package com.zalviren.carbon.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.welcome.WelcomeActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import backend.BackendServer;
import io.realm.Realm;

/** J1: the launcher routes by the stored session and the app version checked against the backend. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port comes from api_base_url, so the app's requests reach this server.
        BackendServer.start(URI.create(app.getString(R.string.api_base_url)).getPort());
        signOut();
    }

    /** The stand-ins keep their state across the tests of one JVM, which a new install would not have. */
    public static void signOut() {
        // Clears the Firebase sign-in and every Realm object, so a test starts with no user and no
        // cached data.
        FirebaseAuth.getInstance().signOut();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(Realm::deleteAll);
        }
    }

    @After
    public void tearDown() {
        BackendServer.getInstance().stop();
    }

    /** A signed-in Firebase user and the session the app keeps for it, as a login leaves them. */
    public static void storeSession() throws InterruptedException {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creating the user fails when an earlier test in the same JVM already made it; auth then
        // has no current user and the fallback signs in with the same password. StartApp.tick
        // gives each task time to finish before the check.
        auth.createUserWithEmailAndPassword("maya@example.com", "secret1");
        StartApp.tick();
        if (auth.getCurrentUser() == null) {
            auth.signInWithEmailAndPassword("maya@example.com", "secret1");
            StartApp.tick();
        }
        User user = new User();
        user.setId(1);
        user.setEmail("maya@example.com");
        user.setFirstName("Maya");
        user.setLastName("Chen");
        // The token and user are set on the SessionManager taken from the app component.
        SessionManager sessionManager = CarbonApp.getInstance().getAppComponent().sessionManager();
        sessionManager.setToken("stored");
        sessionManager.setUser(user);
    }

    private Intent launch() throws InterruptedException {
        // Builds and starts the splash, then waits up to 15,000 ms for the next started intent.
        return StartApp.waitForNext(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 15000);
    }

    @Test
    public void signedOutGoesToWelcome() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storedSessionGoesHomeWithEvents() throws Exception {
        storeSession();

        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.where(Event.class).count() > 0);
        }
    }

    /** The next dialog that the splash shows, once shown. */
    private static AlertDialog nextDialog(int shownBefore) throws InterruptedException {
        // Ticks up to 500 times until more dialogs have been shown than shownBefore, then returns
        // the one at that index, the first new one; if none appears, get throws.
        for (int i = 0; i < 500 && ShadowDialog.getShownDialogs().size() <= shownBefore; i++) {
            StartApp.tick();
        }
        return (AlertDialog) ShadowDialog.getShownDialogs().get(shownBefore);
    }

    @Test
    public void olderVersionShowsUpdateDialog() throws Exception {
        // Setting the installed versionName to 0.9.0 before launch makes the version check against
        // the backend treat the app as older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        AlertDialog update = nextDialog(0);
        assertTrue(StartApp.visibleTexts(update.getWindow().getDecorView()).contains(app.getString(R.string.update_app_title)));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = StartApp.waitForNext(splash, 15000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button must start an ACTION_VIEW of a Google Play URL.
        assertTrue(store.getDataString().startsWith("https://play.google.com/"));

        // signed out, the start goes on to the session check, which says so before welcome
        AlertDialog sessionNotValid = nextDialog(1);
        // Index 1 is the second dialog shown since launch, the one after the update dialog.
        assertTrue(StartApp.visibleTexts(sessionNotValid.getWindow().getDecorView())
                .contains(app.getString(R.string.session_not_valid_message)));
        sessionNotValid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeActivity.class.getName(), StartApp.waitForNext(splash, 15000).getComponent().getClassName());
    }
}
