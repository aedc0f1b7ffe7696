package com.zalviren.carbon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start command: the backend stand-in on the app's base URL, then the app from the launcher
 * of its manifest, screen by screen as it starts its activities. Each screen is printed once it
 * has started the next one or has been still for start.wait seconds (default 10).
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start(URI.create(context.getString(R.string.api_base_url)).getPort());
        backend.setChangeListener((path, value) -> FirebaseDatabase.getInstance()
                .getReference(context.getString(R.string.realtime_database_ref)).child(path).setValue(value));
        long waitMs = Long.getLong("start.wait", 10) * 1000;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            for (int screen = 1; intent != null && screen <= 10; screen++) {
                int dialogsBefore = ShadowDialog.getShownDialogs().size();
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                intent = waitForNext(activity, waitMs);
                System.out.println(describe(screen, activity, dialogsBefore));
            }
        } finally {
            backend.stop();
        }
    }

    /** Lets 20 ms pass on the main looper's clock as in real time, running what falls due. */
    public static void tick() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The activity made again by the system, as after a rotation; the new instance. */
    public static Activity recreate(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(Shadow.extract(activity), "controller");
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the main looper until the activity starts another one, or for waitMs; the started intent or null. */
    public static Intent waitForNext(Activity activity, long waitMs) throws InterruptedException {
        for (long waited = 0; waited < waitMs; waited += 20) {
            tick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** The activity's name and the texts shown on it and on the dialogs it still shows, one a line. */
    public static String describe(int screen, Activity activity, int dialogsBefore) {
        StringBuilder out = new StringBuilder("== Screen " + screen + ": " + activity.getClass().getSimpleName() + "\n");
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            out.append("   ").append(text).append('\n');
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogsBefore, dialogs.size())) {
            if (dialog.isShowing()) {
                out.append("   -- dialog\n");
                for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                    out.append("   ").append(text).append('\n');
                }
            }
        }
        return out.toString();
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            texts.add("[" + (editText.length() > 0 ? editText.getText() : editText.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
