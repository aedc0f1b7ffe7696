package com.zalviren.carbon.provider.service.remote.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives, in the app, the local broadcast FMS sends for every push it gets; registered by
 * HomeActivity while it is shown. Reading the push as a SocioNotificationHandler stores the
 * announcement and the connection it carries, as a tap on its notification does.
 */
public class FCMBroadcastReceiver extends BroadcastReceiver {

    public static final String FILTER_NAME = "com.zalviren.carbon.FCM_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        SocioNotificationHandler.fromIntent(intent);
    }
}
