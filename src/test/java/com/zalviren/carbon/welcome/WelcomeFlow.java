/*
 * Base for the welcome-flow tests. Before each test it starts BackendServer on the port of the
 * app's api_base_url, routes its change records into the Firebase Realtime Database under
 * realtime_database_ref, and calls SplashJobTest.signOut; after each test it stops the server. The
 * helpers move the app under Robolectric: open builds and sets up the activity an intent names,
 * next polls StartApp.tick until an activity starts another, and page waits for a fragment of a
 * class that has a view. click and type act on a view and then idle the main looper. logIn chains
 * these helpers: account, e-mail, password, then two activity hops to HomeActivity.
 */
package com.zalviren.carbon.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.splash.SplashJobTest;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The app from its launcher against the backend stand-in, driven through the welcome screens.
 */
public abstract class WelcomeFlow {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server binds the port named in api_base_url, so the app's requests reach it. That
        // URL needs an explicit port, because URI.getPort gives -1 without one.
        backend = BackendServer.start(URI.create(context.getString(R.string.api_base_url)).getPort());
        // Each change record the backend emits is written to the Realtime Database at its path,
        // taken as a child of the configured reference.
        backend.setChangeListener((path, value) -> FirebaseDatabase.getInstance()
                .getReference(context.getString(R.string.realtime_database_ref)).child(path).setValue(value));
        SplashJobTest.signOut();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the launcher and follows it to the next screen; that screen. */
    protected Activity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and open
        // turns that into a failed assertion.
        Activity splash = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return open(next(splash));
    }

    protected static Activity open(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            // The activity class is loaded by the name in the intent's component and built with
            // that intent. setup() takes it through create, start, resume and visible before
            // returning it.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until the activity starts another one (10 s at most); its intent or null. */
    protected static Intent next(Activity activity) {
        // A one-slot array keeps the popped intent. getNextStartedActivity removes it from the
        // shadow's queue, so calling it again would give the following intent or null.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10_000);
        return started[0];
    }

    /**
     * Loops on wall-clock time, ticking the app before each check. For example, with 10_000 it
     * returns true as soon as the condition holds, or false once 10 s have passed. With ms at 0 or
     * below, the condition is never checked and the result is false.
     */
    protected static boolean waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                StartApp.tick();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The page on top of the welcome screen, once it is of the given class. */
    protected static <T extends Fragment> T page(Activity activity, Class<T> type) {
        Object[] found = new Object[1];
        waitUntil(() -> {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // Scans from the end of the fragment list and stops at the first fragment of the type
            // that has a view, so the newest matching page wins over older ones still listed.
            for (int i = fragments.size() - 1; i >= 0 && found[0] == null; i--) {
                Fragment fragment = fragments.get(i);
                found[0] = type.isInstance(fragment) && fragment.getView() != null ? fragment : null;
            }
            return found[0] != null;
        }, 10_000);
        // After 10 s without a match, the test fails naming the page class.
        assertNotNull("page not shown: " + type.getSimpleName(), found[0]);
        return type.cast(found[0]);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        // Idling the main looper runs the work the edit posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs whatever the click handler posted, such as fragment transactions, before the
        // caller looks for the next page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the welcome screen: the e-mail, "Continue", and the password page that follows. */
    protected static Fragment continueWithEmail(Activity welcome, String email) {
        type(welcome.getWindow().getDecorView(), R.id.textInputWelcomeEmail, email);
        click(welcome.getWindow().getDecorView(), R.id.btnWelcomeContinue);
        return page(welcome, com.zalviren.carbon.view.welcome.password.PasswordFragment.class);
    }

    /** A Firebase account made earlier, signed out. */
    protected static void firebaseAccount(String email, String password) {
        // Creates the account and then signs out, so the app starts with no Firebase user while
        // the address already has an account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        FirebaseAuth.getInstance().signOut();
    }

    /** J2 up to the home screen. */
    protected Activity logIn(String email, String password) {
        firebaseAccount(email, password);
        Activity welcome = startApp();
        View page = continueWithEmail(welcome, email).requireView();
        type(page, R.id.textInputPassword, password);
        click(page, R.id.btnNext);
        // Two hops after Next: the activity the welcome screen starts is opened, and the activity
        // that one starts in turn must be HomeActivity.
        Activity home = open(next(open(next(welcome))));
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }
}
