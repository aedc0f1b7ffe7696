/*
 * Builds notifications and notification channels with NotificationCompat and NotificationManager,
 * and a summary for the session-update group. Callers get builders, not posted notifications:
 * ReminderReceiver creates the channel, takes a builder from createNotification and posts it
 * itself.
 */
package com.zalviren.carbon.provider.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    /**
     * Only the summary uses this key here; ReminderReceiver builds its reminders with isGrouped
     * false, so they are not in this group.
     */
    private static final String SESSION_UPDATE_GROUP_KEY = "com.zalviren.SESSION_UPDATE";
    /**
     * Same id as ReminderHelper's reminder channel, so the summary posts on that channel.
     */
    private static final String SESSION_UPDATE_CHANNEL_ID = "sessionReminders";

    /**
     * The body is set both as the collapsed text and as the expanded big text, so a long body is
     * shown in full when expanded.
     */
    public static NotificationCompat.Builder createNotification(Context context, String channelId, String title, String body,
                                                                PendingIntent pendingIntent, int priority, @Nullable String ticker,
                                                                boolean autoCancel, boolean isGrouped, @Nullable String groupKey) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setPriority(priority)
                .setTicker(ticker)
                .setAutoCancel(autoCancel);
        // groupKey is read only when isGrouped is true, and it is then passed to setGroup as it
        // is, null included.
        if (isGrouped) builder.setGroup(groupKey);
        return builder;
    }

    /**
     * Channels exist only from Android O on, hence the annotation; ReminderReceiver checks the SDK
     * level before calling.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context, String channelId, String channelName, int importance,
                                                 @Nullable String description, @Nullable Uri sound,
                                                 @Nullable AudioAttributes audioAttributes) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service no channel is made and nothing is reported.
        if (notificationManager == null) return;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        if (description != null) channel.setDescription(description);
        // audioAttributes takes effect only together with a sound.
        if (sound != null) channel.setSound(sound, audioAttributes);
        notificationManager.createNotificationChannel(channel);
    }

    public static NotificationCompat.Builder getSessionUpdateGroupSummaryNotification(Context context) {
        return new NotificationCompat.Builder(context, SESSION_UPDATE_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setGroup(SESSION_UPDATE_GROUP_KEY)
                .setGroupSummary(true)
                .setAutoCancel(true);
    }
}
