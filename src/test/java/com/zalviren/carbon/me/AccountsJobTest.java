/*
 * Drives the social-account screens from the Me page end to end and checks each step against the
 * backend's stored user record. The test adds a Twitter account, lists and opens it, edits it
 * online and offline, and deletes it. The helpers accounts and detail re-read the record on every
 * call, so the polling waits see backend changes as they land.
 */
package com.zalviren.carbon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalviren.carbon.R;
import com.zalviren.carbon.view.home.pages.me.account.addaccount.AccountAddFragment;
import com.zalviren.carbon.view.home.pages.me.account.updateaccount.AccountUpdateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.BackendProbe;

/** J34 social accounts: add (chooser, input, a bad handle refused), list, open, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest extends MeFlow {

    /**
     * Reads the user's accounts array from the backend record, or an empty array when the record
     * has none yet, so size checks also hold before the first add.
     */
    static JsonArray accounts() {
        return BackendProbe.user("maya@example.com").has("accounts")
                ? BackendProbe.user("maya@example.com").getAsJsonArray("accounts") : new JsonArray();
    }

    /**
     * Returns the stored handle of the i-th account; it throws if fewer than i+1 accounts exist.
     */
    static String detail(int i) {
        return accounts().get(i).getAsJsonObject().get("detail").getAsString();
    }

    @Test
    public void addListOpenEditDelete() {
        Activity home = logIn("maya@example.com", "secret1");
        click(me(home), R.id.text_me_add_account);
        View add = page(home, AccountAddFragment.class).requireView();
        clickText(add, "Twitter");
        clickText(dialog().getWindow().getDecorView(), home.getString(R.string.account_add_twitter_account));
        // A handle with a space is refused with the error toast, so nothing reaches the backend at
        // this step.
        answer("maya chen");
        assertEquals(home.getString(R.string.account_add_error), ShadowToast.getTextOfLatestToast());
        // The link is cut down to its bare handle before it is saved, and the Twitter choice is
        // stored as type_id 2, as the next assertions require.
        answer("https://twitter.com/@mayachen");
        assertTrue(waitUntil(() -> accounts().size() == 1, 5_000));
        assertEquals(2, accounts().get(0).getAsJsonObject().get("type_id").getAsInt());
        assertEquals("mayachen", detail(0));

        click(me(home), R.id.text_me_accounts);
        View list = page(home, AccountUpdateFragment.class).requireView();
        waitFor(list, "mayachen");
        started(home);
        clickText(list, "mayachen");
        // Tapping the listed handle starts a view intent whose data is the profile link rebuilt
        // from the stored handle.
        assertTrue(started(home).stream().map(Intent::getDataString).anyMatch("https://twitter.com/mayachen"::equals));

        find(list, View.class, null).findViewById(R.id.imageEdit).performClick();
        answer("maya_c");
        assertTrue(waitUntil(() -> "maya_c".equals(detail(0)), 5_000));
        waitFor(list, "maya_c");

        // an edit that the backend never gets is not shown as saved
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline to the app.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        find(list, View.class, null).findViewById(R.id.imageEdit).performClick();
        answer("maya_x");
        // For three seconds the unsent value must never appear in the list, and then the saved one
        // must still be shown.
        assertFalse(waitUntil(() -> find(list, TextView.class, "maya_x") != null, 3_000));
        waitFor(list, "maya_c");
        // Connectivity is restored so the delete below can reach the backend.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);

        list.findViewById(R.id.imageDelete).performClick();
        answer(null);
        assertTrue(waitUntil(() -> accounts().size() == 0, 5_000));
    }
}
