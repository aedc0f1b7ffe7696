package com.zalviren.carbon.provider.service.remote.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives, in the app, the local broadcast FMS sends for every push it gets, as a
 * SocioNotificationHandler.
 */
public abstract class FCMBroadcastReceiver extends BroadcastReceiver {

    public static final String FILTER_NAME = "com.zalviren.carbon.FCM_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        onNotificationReceived(SocioNotificationHandler.fromIntent(intent));
    }

    protected abstract void onNotificationReceived(SocioNotificationHandler notification);
}
