package com.zalviren.carbon.live;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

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

    /** The fragment of the class, shown anywhere in the activity (child pages too). */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        Object[] found = new Object[1];
        waitUntil(() -> (found[0] = search(((FragmentActivity) activity).getSupportFragmentManager(), type)) != null, 10_000);
        assertTrue("page not shown: " + type.getSimpleName(), found[0] != null);
        return type.cast(found[0]);
    }

    static Fragment search(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment;
            Fragment child = fragment.isAdded() ? search(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    Activity openEvent(String name) {
        Activity home = logIn("maya@example.com", "secret1");
        tap(home, name);
        page(home, EventLandingFragment.class);
        return home;
    }

    static void dump(String label, Activity a) {
        System.out.println("### " + label + " " + a.getClass().getSimpleName() + " " + StartApp.visibleTexts(a.getWindow().getDecorView()));
    }

    @Test
    public void explore() {
        Activity home = openEvent("Open Summit");
        tap(home, "Main stage live");
        shown(home, com.zalviren.carbon.view.home.pages.events.livestream.LiveStreamDetailToolbarFragment.class);
        waitUntil(() -> false, 1500);
        dump("detail", home);
        String[] ids = {"text_button_chat", "text_button_qa", "text_button_polling", "view_btn_live_stream"};
        for (String id : ids) {
            try {
                click(home.getWindow().getDecorView(), home.getResources().getIdentifier(id, "id", home.getPackageName()));
                Activity a = open(next(home));
                waitUntil(() -> false, 3000);
                dump(id, a);
            } catch (Throwable t) {
                System.out.println("### FAIL " + id);
                t.printStackTrace(System.out);
            }
        }
    }
}
