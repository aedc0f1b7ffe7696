/*
 * Shared steps for end-to-end UI tests that start from the home screen: switching
 * bottom-navigation pages, finding and clicking views by type or text, answering alert dialogs and
 * collecting started intents. Each helper that triggers UI work idles the Robolectric main looper
 * before returning, so a caller can assert on the result at once. find is the search that the
 * dialog, click and wait helpers all share. On its way it lays out RecyclerViews so their rows
 * exist as children.
 */
package com.zalviren.carbon.me;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalviren.carbon.R;
import com.zalviren.carbon.view.home.pages.me.MeFragment;
import com.zalviren.carbon.welcome.WelcomeFlow;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

/** Home's bottom navigation, the Me page, and the app's dialogs and lists as a user meets them. */
public abstract class MeFlow extends WelcomeFlow {

    static void select(Activity home, int navigationItemId) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationHome)).setSelectedItemId(navigationItemId);
        // Selecting the item fires the navigation listener; idling the main looper then runs its
        // posted work so the page exists on return.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static View me(Activity home) {
        select(home, R.id.navigationMe);
        return page(home, MeFragment.class).requireView();
    }

    /** The dialog on top, once one with a window is shown. */
    static Dialog dialog() {
        // A one-element array lets the lambda keep the dialog it saw, since a captured local must
        // be effectively final.
        Dialog[] shown = new Dialog[1];
        // The wait's result is not checked here; the assertNotNull below reports a missing dialog
        // instead.
        waitUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing(), 5_000);
        assertNotNull("no dialog shown", shown[0]);
        return shown[0];
    }

    /** Types into the dialog's text field (if any) and presses its positive button. */
    static void answer(String input) {
        // The cast needs the top dialog to be an AppCompat AlertDialog; any other dialog type
        // throws ClassCastException.
        AlertDialog dialog = (AlertDialog) dialog();
        // null means press the button without typing, for confirm-only dialogs; otherwise the
        // first EditText in the window is filled.
        if (input != null) {
            ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, null)).setText(input);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first view showing the text (a row, a chooser button). */
    static void clickText(View root, String text) {
        View view = find(root, TextView.class, text);
        assertNotNull("not shown: " + text, view);
        // A text inside a row often has no listener of its own, so the click climbs to the nearest
        // ancestor that has one, or to the topmost view if none does.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, Class<?> type, String text) {
        // A match needs the type and, when text is given, the same characters; a non-null text
        // requires type to be TextView or a subclass, or the cast throws.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof RecyclerView) {
            // An unlaid-out RecyclerView has no child rows, so it is measured and laid out at 1080
            // by 4000 pixels to bind rows to search; rows below that height stay unbound.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 4000);
        }
        if (view instanceof ViewGroup) {
            // Depth-first through the children in order, so the first match in that order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screens started since the last call, oldest first. */
    static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // Each popped intent is inserted at the front, which reverses the pop order; the recorded
        // queue is left empty afterwards.
        for (Intent intent; (intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }

    /** The page, once its view is on screen (attached and shown), not only made. */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        T page = page(activity, type);
        // page alone may return a fragment whose view exists but is not attached or visible;
        // isShown checks the whole ancestor chain, polled for up to 5,000 ms.
        assertTrue("not on screen: " + type.getSimpleName(), waitUntil(() -> page.requireView().isShown(), 5_000));
        return page;
    }

    static void waitFor(View root, String text) {
        // Waits up to 8,000 ms for text that may arrive after background work, failing with the
        // text in the message.
        assertTrue("not shown: " + text, waitUntil(() -> find(root, TextView.class, text) != null, 8_000));
    }
}
