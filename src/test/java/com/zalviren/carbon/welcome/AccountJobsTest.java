/*
 * Runs the account paths from the welcome screen under Robolectric: email log-in and sign-up,
 * sign-in through device accounts for two services, and password reset. Most tests start the app
 * and go through continueWithEmail or a service button. They end by checking that the next started
 * activity is the splash screen with assertSplash, and what the session, Firebase auth or
 * BackendProbe then holds. The sign-up tests share fillProfile, which checks that Next stays
 * disabled until the terms box is ticked.
 */
package com.zalviren.carbon.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.splash.SplashScreenActivity;
import com.zalviren.carbon.view.welcome.forgot.ForgotPasswordFragment;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;
import com.zalviren.carbon.view.welcome.password.PasswordFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendProbe;

/** J2–J5: log in, sign up, sign in with a service, reset the password; from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends WelcomeFlow {

    /**
     * Fails when nothing was started. A null component is compared as "null", so it also fails,
     * and the message shows the intent.
     */
    static void assertSplash(Intent intent) {
        assertNotNull("no screen after the welcome screen", intent);
        assertEquals(intent.toString(), SplashScreenActivity.class.getName(), String.valueOf(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
    }

    @Test
    public void logInWithEmailAndPassword() {
        // With an existing account, the password page opens in log-in mode and the repeat-password
        // field must be GONE.
        firebaseAccount("maya@example.com", "secret1");
        Activity welcome = startApp();
        View page = continueWithEmail(welcome, "maya@example.com").requireView();
        assertEquals(View.GONE, page.findViewById(R.id.textInputLayoutRepeatPassword).getVisibility());
        type(page, R.id.textInputPassword, "secret1");
        click(page, R.id.btnNext);
        assertSplash(next(welcome));
        assertEquals("maya@example.com", SessionManager.getCurrentUser().getEmail());
    }

    @Test
    public void logInWithWrongPasswordStays() {
        firebaseAccount("jonas@example.com", "secret1");
        Activity welcome = startApp();
        View page = continueWithEmail(welcome, "jonas@example.com").requireView();
        type(page, R.id.textInputPassword, "wrong12");
        click(page, R.id.btnNext);
        // A wrong password must start no activity within 3 s and leave no signed-in Firebase user.
        assertFalse(waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 3_000));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void continueWithEmptyEmailStays() {
        Activity welcome = startApp();
        click(welcome.getWindow().getDecorView(), R.id.btnWelcomeContinue);
        // An empty email must show the invalid-email toast and add no fragment within 2 s.
        assertEquals(welcome.getString(R.string.valid_email_error), ShadowToast.getTextOfLatestToast());
        assertFalse(waitUntil(() -> !((FragmentActivity) welcome).getSupportFragmentManager().getFragments().isEmpty(), 2_000));
    }

    /** Password twice (Next only once they are equal), the profile form, the account on the backend. */
    @Test
    public void signUpWithEmail() {
        Activity welcome = startApp();
        View page = continueWithEmail(welcome, "ada@example.com").requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.textInputLayoutRepeatPassword).getVisibility());
        type(page, R.id.textInputPassword, "secret1");
        type(page, R.id.textInputRepeatPassword, "secret2");
        // Next must stay disabled while the two passwords differ, and enable once they match.
        assertFalse(page.findViewById(R.id.btnNext).isEnabled());
        type(page, R.id.textInputRepeatPassword, "secret1");
        assertTrue(page.findViewById(R.id.btnNext).isEnabled());
        click(page, R.id.btnNext);
        fillProfile(welcome, "Ada", "Lovelace");
        assertSplash(next(welcome));
        // The backend must hold the entered last name, and is_ghost must be false for a completed
        // sign-up.
        assertEquals("Lovelace", BackendProbe.user("ada@example.com").get("last_name").getAsString());
        assertFalse(BackendProbe.user("ada@example.com").get("is_ghost").getAsBoolean());
    }

    /** The same sign-up with the screen made again (a rotation) on the password and on the profile page. */
    @Test
    public void signUpWithEmailAcrossRotation() {
        Activity welcome = startApp();
        continueWithEmail(welcome, "lin@example.com");
        // Recreates the activity on the password page. The page is found again in the new
        // activity, and the email and repeat field must survive.
        Activity turned = StartApp.recreate(welcome);
        View page = page(turned, PasswordFragment.class).requireView();
        assertEquals("lin@example.com", ((EditText) page.findViewById(R.id.textInputEmail)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.textInputLayoutRepeatPassword).getVisibility());
        type(page, R.id.textInputPassword, "secret1");
        type(page, R.id.textInputRepeatPassword, "secret1");
        click(page, R.id.btnNext);
        // Waits for the profile page so that the second recreation happens on that page.
        page(turned, UserInfoFragment.class);
        Activity again = StartApp.recreate(turned);
        fillProfile(again, "Lin", "Wei");
        assertSplash(next(again));
        assertEquals("Wei", BackendProbe.user("lin@example.com").get("last_name").getAsString());
    }

    @Test
    public void signUpWithTakenEmailStays() {
        // An account with this email already exists with another password.
        firebaseAccount("taken@example.com", "other12");
        Activity welcome = startApp();
        View page = continueWithEmail(welcome, "taken@example.com").requireView();
        type(page, R.id.textInputPassword, "secret1");
        type(page, R.id.textInputRepeatPassword, "secret1");
        click(page, R.id.btnNext);
        fillProfile(welcome, "Tak", "En");
        // No activity may start within 3 s, and the backend user must remain marked as a ghost.
        assertFalse(waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 3_000));
        assertTrue(BackendProbe.user("taken@example.com").get("is_ghost").getAsBoolean());
    }

    static void fillProfile(Activity welcome, String firstName, String lastName) {
        View info = page(welcome, UserInfoFragment.class).requireView();
        // The terms checkbox shows in sign-up mode. Next must stay disabled with both names typed
        // until the box is ticked.
        assertEquals(View.VISIBLE, info.findViewById(R.id.checkboxTerms).getVisibility());
        type(info, R.id.textInputFirstName, firstName);
        type(info, R.id.textInputLastName, lastName);
        assertFalse(info.findViewById(R.id.btnNext).isEnabled());
        click(info, R.id.checkboxTerms);
        click(info, R.id.btnNext);
    }

    /** Google: the account on the device, its result back to the welcome screen, the backend login. */
    @Test
    public void signInWithGoogle() {
        // Adds a device account of the Google type so the sign-in flow has one to return.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("priya@example.com", "com.google"));
        Activity welcome = startApp();
        click(welcome.getWindow().getDecorView(), R.id.btnWelcomeGoogle);
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        // The started sign-in intent is fed back to the welcome screen as its own OK result data.
        shadowOf(welcome).receiveResult(signIn, Activity.RESULT_OK, signIn);
        assertSplash(next(welcome));
        assertEquals("priya@example.com", SessionManager.getCurrentUser().getEmail());
    }

    /** Facebook, new to the backend: the profile form comes filled from the service, then sign-up. */
    @Test
    public void signUpWithFacebook() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // A device account of the Facebook type carries the first and last name as user data.
        Account account = new Account("fb.user@example.com", "com.facebook.auth.login");
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "first_name", "Fay");
        accounts.setUserData(account, "last_name", "Book");
        Activity welcome = startApp();
        click(welcome.getWindow().getDecorView(), R.id.btnWelcomeFacebook);
        Intent login = shadowOf(welcome).getNextStartedActivity();
        shadowOf(welcome).receiveResult(login, Activity.RESULT_OK, login);
        View info = page(welcome, UserInfoFragment.class).requireView();
        // The profile form must come pre-filled with the service's first name.
        assertEquals("Fay", ((EditText) info.findViewById(R.id.textInputFirstName)).getText().toString());
        click(info, R.id.checkboxTerms);
        click(info, R.id.btnNext);
        assertSplash(next(welcome));
        // The last name from the account data must reach the backend.
        assertEquals("Book", BackendProbe.user("fb.user@example.com").get("last_name").getAsString());
    }

    @Test
    public void resetForgottenPassword() {
        Activity welcome = startApp();
        View page = continueWithEmail(welcome, "tom@example.com").requireView();
        click(page, R.id.textForgotPassword);
        View forgot = page(welcome, ForgotPasswordFragment.class).requireView();
        // The reset page must carry over the email typed on the welcome screen.
        assertEquals("tom@example.com", ((TextView) forgot.findViewById(R.id.textInputEmail)).getText().toString());
        click(forgot, R.id.btnResetPassword);
        String sent = RuntimeEnvironment.getApplication().getString(R.string.reset_password_sent);
        // The latest dialog must contain the reset-sent text within 5 s.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && StartApp.visibleTexts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(sent), 5_000));
    }

    @Test
    public void resetWithEmptyEmailShowsError() {
        Activity welcome = startApp();
        View page = continueWithEmail(welcome, "tom@example.com").requireView();
        click(page, R.id.textForgotPassword);
        View forgot = page(welcome, ForgotPasswordFragment.class).requireView();
        type(forgot, R.id.textInputEmail, "");
        // An empty email disables the reset button.
        assertFalse(forgot.findViewById(R.id.btnResetPassword).isEnabled());
        ((EditText) forgot.findViewById(R.id.textInputEmail)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.valid_email_error),
                String.valueOf(((TextInputLayout) forgot.findViewById(R.id.textInputLayoutEmail)).getError()));
    }
}
