package com.zalviren.carbon.live;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.welcome.WelcomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27–J33: the live components of an event, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends WelcomeFlow {

    /** The view showing the text, once shown; clicks it (or its row). */
    static View tap(Activity activity, String text) {
        View[] found = new View[1];
        waitUntil(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null, 10_000);
        assertTrue("not shown: " + text + " in " + StartApp.visibleTexts(activity.getWindow().getDecorView()), found[0] != null);
        View view = found[0];
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return view;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text);
                if (child != null) return child;
            }
        }
        return null;
    }

    Activity openEvent(String name) {
        Activity home = logIn("maya@example.com", "secret1");
        tap(home, name);
        page(home, EventLandingFragment.class);
        return home;
    }

    @Test
    public void explore() {
        Activity home = openEvent("Open Summit");
        tap(home, "Main stage live");
        waitUntil(() -> false, 3000);
        System.out.println(StartApp.visibleTexts(home.getWindow().getDecorView()));
    }
}
