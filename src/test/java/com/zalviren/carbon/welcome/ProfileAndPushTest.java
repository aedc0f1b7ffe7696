package com.zalviren.carbon.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.event.OpenMePageWithEditEvent;
import com.zalviren.carbon.provider.service.remote.fcm.FCMBroadcastReceiver;
import com.zalviren.carbon.provider.service.remote.fcm.FMS;
import com.zalviren.carbon.provider.service.remote.fcm.SocioNotificationHandler;
import com.zalviren.carbon.view.splash.SplashScreenActivity;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;
import com.drarerex.frame.view.base.BasePresenterImpl;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendProbe;

/** J6 edit my profile and J8 push, signed in from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndPushTest extends WelcomeFlow {

    @Test
    public void editMyProfile() {
        Activity home = logIn("maya@example.com", "secret1");
        BasePresenterImpl.getEventBusManager().post(new OpenMePageWithEditEvent());
        View info = page(home, UserInfoFragment.class).requireView();
        assertEquals(View.GONE, info.findViewById(R.id.checkboxTerms).getVisibility());
        String firstName = BackendProbe.user("maya@example.com").get("first_name").getAsString();
        assertEquals(firstName, ((EditText) info.findViewById(R.id.textInputFirstName)).getText().toString());
        type(info, R.id.textInputTitle, "Chief Tester");
        click(info, R.id.btnNext);
        assertTrue(waitUntil(() -> "Chief Tester".equals(BackendProbe.user("maya@example.com").get("title").getAsString()), 5_000));
    }

    @Test
    public void pushTokenTrayAndTap() {
        logIn("tom@example.com", "secret1");
        Context context = RuntimeEnvironment.getApplication();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(waitUntil(() -> BackendProbe.user("tom@example.com").has("_notification_key")
                && token.equals(BackendProbe.user("tom@example.com").get("_notification_key").getAsString()), 5_000));

        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(FCMBroadcastReceiver.FILTER_NAME));
        Bundle push = new Bundle();
        push.putString("google.message_id", "m-1");
        push.putString("gcm.n.title", "Keynote moved");
        push.putString("gcm.n.body", "The keynote starts at 10:30");
        push.putString("title", "Keynote moved");
        push.putString("body", "The keynote starts at 10:30");
        push.putString("type", "1");
        push.putString("root_id", "1");
        Robolectric.buildService(FMS.class, new Intent().putExtras(push)).create().startCommand(0, 2);
        waitUntil(() -> !broadcasts.isEmpty(), 2_000);

        assertEquals("The keynote starts at 10:30", broadcasts.get(0).getStringExtra("body"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> tray = shadowOf(manager).getAllNotifications();
        assertEquals(1, tray.size());
        assertEquals("Keynote moved", shadowOf(tray.get(0)).getContentTitle().toString());
        assertNotNull(manager.getNotificationChannel(context.getString(R.string.default_notification_channel_id)));

        Intent tap = shadowOf(tray.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        SocioNotificationHandler handler = SocioNotificationHandler.fromIntent(tap);
        assertEquals("The keynote starts at 10:30", handler.getBody());
        assertEquals(1, handler.getType());
        open(tap);
    }
}
