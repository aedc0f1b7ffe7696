/*
 * Drives the welcome screen's LinkedIn and SSO buttons under Robolectric and checks where each
 * path ends. A path ends either at the screen checked by AccountJobsTest.assertSplash, with the
 * backend or SessionManager holding the user, or at an error text with no new activity. Device
 * accounts are placed in the shadowed AccountManager before startApp runs. The LinkedIn page is
 * played by browseLinkedInLogin, which fetches the WebView's last URL over HTTP and hands the
 * redirect it answers to the app's WebViewClient. Backend start and stop, and the click, page and
 * next helpers, come from WelcomeFlow.
 */
package com.zalviren.carbon.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;
import com.zalviren.carbon.view.welcome.linkedin.LinkedInLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendProbe;

/** J4 with LinkedIn and SSO: from the welcome screen's button to the backend login. */
@RunWith(RobolectricTestRunner.class)
public class SignInServicesTest extends WelcomeFlow {

    /**
     * Registers an account named by the e-mail with Robolectric's shadow AccountManager and stores
     * the two names as its user data under first_name and last_name.
     */
    static Account deviceAccount(String email, String type, String firstName, String lastName) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(email, type);
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "first_name", firstName);
        accounts.setUserData(account, "last_name", lastName);
        return account;
    }

    /** The login page's WebView, as a browser would: loads the page, hands the app the redirect it answers. */
    static void browseLinkedInLogin(Activity welcome) throws IOException {
        WebView web = page(welcome, LinkedInLoginFragment.class).requireView().findViewById(R.id.webViewLinkedIn);
        // Reads the URL the fragment last passed to the WebView, so the page must already have
        // been loaded by the time page() returns it.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 itself and its Location header stay readable.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The shadow WebView loads nothing by itself, so handing the Location to the app's own
        // client is what shows the app where the login page sends it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
    }

    /** LinkedIn, new to the backend: code, token, profile and e-mail fill the profile form, then sign-up. */
    @Test
    public void signUpWithLinkedIn() throws IOException {
        // The device account supplies the names checked below: Lin in the profile form's
        // first-name field, Kedin as the backend's last_name.
        deviceAccount("li.user@example.com", "com.linkedin.android", "Lin", "Kedin");
        Activity welcome = startApp();
        click(welcome.getWindow().getDecorView(), R.id.btnWelcomeLinkedIn);
        browseLinkedInLogin(welcome);
        View info = page(welcome, UserInfoFragment.class).requireView();
        assertEquals("Lin", ((EditText) info.findViewById(R.id.textInputFirstName)).getText().toString());
        click(info, R.id.checkboxTerms);
        click(info, R.id.btnNext);
        // After the terms box and Next, some activity must be started within next's 10 s. The
        // backend's record for the e-mail is then read through BackendProbe.
        AccountJobsTest.assertSplash(next(welcome));
        assertEquals("Kedin", BackendProbe.user("li.user@example.com").get("last_name").getAsString());
        assertEquals("linkedin", BackendProbe.user("li.user@example.com").get("provider").getAsString());
    }

    /** SSO, known to the backend: the backend login as that user. */
    @Test
    public void signInWithSso() {
        // This account has no user data, unlike those made by deviceAccount, and its type is
        // "sso".
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("maya@example.com", "sso"));
        Activity welcome = startApp();
        click(welcome.getWindow().getDecorView(), R.id.btnWelcomeSso);
        AccountJobsTest.assertSplash(next(welcome));
        // The outcome is checked on the app side, through the current session's user, rather than
        // through BackendProbe.
        assertEquals("maya@example.com", SessionManager.getCurrentUser().getEmail());
    }

    /** With no account of the service on the device, the sign-in fails naming the service. */
    @Test
    public void signInWithoutServiceAccountShowsError() throws IOException {
        // No device account is added, so both the LinkedIn attempt and the SSO attempt below find
        // none.
        Activity welcome = startApp();
        View screen = welcome.getWindow().getDecorView();
        click(screen, R.id.btnWelcomeLinkedIn);
        browseLinkedInLogin(welcome);
        String linkedIn = welcome.getString(R.string.retrieving_from_provider_error, "LinkedIn");
        // The error appears after background work, so the visible texts are polled for up to 5 s.
        // The expected text is the app's own string with the provider's name filled in.
        assertTrue(waitUntil(() -> StartApp.visibleTexts(screen).contains(linkedIn), 5_000));
        click(screen, R.id.btnWelcomeSso);
        String sso = welcome.getString(R.string.retrieving_from_provider_error, "SSO");
        assertTrue(waitUntil(() -> StartApp.visibleTexts(screen).contains(sso), 5_000));
        // Neither failure may have started an activity.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
