/*
 * Schedules one alarm per session, a chosen number of minutes before its start, and keeps the
 * saved set of session ids in step. updateReminder adds an id, while deleteReminder and
 * ReminderReceiver remove one. The alarm's PendingIntent and the posted notification are both
 * keyed by the session id cast to int. That key is how a cancel or a new reminder for the same
 * session finds the earlier one.
 */
package com.zalviren.carbon.provider.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.provider.enums.ReminderOption;
import com.zalviren.carbon.view.splash.SplashScreenActivity;
import com.drarerex.frame.provider.builder.SpinnerAlertDialogBuilder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Session reminders: an alarm per session, fired as a notification by ReminderReceiver. The
 * session ids with a reminder are kept in shared preferences.
 */
public class ReminderHelper {

    /**
     * The ids are stored as strings under KEY_IDS because shared preferences hold string sets, not
     * sets of longs.
     */
    private static final String PREFERENCES = "session_reminders";
    private static final String KEY_IDS = "ids";
    private static final String CHANNEL_ID = "sessionReminders";
    private static final String EXTRA_SESSION_ID = "session_id";
    private static final String EXTRA_TITLE = "title";

    /**
     * The options still ahead of the session's start, NO_REMINDER first. startTime is in seconds.
     */
    public static List<ReminderOption> getReminderOptions(long startTime) {
        List<ReminderOption> options = new ArrayList<>();
        long now = DateHelper.currentTimeSeconds();
        for (ReminderOption option : ReminderOption.values()) {
            // With startTime 10000 and now 9000, a 10-minute option gives 10000 − 600 = 9400 >
            // 9000 and stays. A 20-minute option gives 8800 and is dropped. NO_REMINDER is kept
            // whatever its value.
            if (option == ReminderOption.NO_REMINDER || startTime - TimeUnit.MINUTES.toSeconds(option.getValue()) > now) {
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Where SessionHelper.shouldShowReminderDialog holds, the options are offered first and the
     * chosen one goes to the listener on OK; otherwise the listener gets null at once.
     */
    public static void chooseReminder(Activity activity, Session session, OnAsyncSetter<ReminderOption> listener) {
        if (!SessionHelper.shouldShowReminderDialog(session)) {
            listener.onObjectResult(null);
            return;
        }
        List<ReminderOption> options = getReminderOptions(session.getStartTime());
        String[] names = ResourceHelper.getStringArray(R.array.session_reminder_options);
        String[] items = new String[options.size()];
        for (int i = 0; i < items.length; i++) {
            // Labels are picked by ordinal, so the string array needs one entry per ReminderOption
            // in declaration order. After filtering, position 1 may show the label of ordinal 3.
            items[i] = names[options.get(i).ordinal()];
        }
        // A one-element array lets the click lambda change the choice. It starts at 0 like the
        // preselected position, so OK without a click returns the first listed option.
        int[] chosen = {0};
        new SpinnerAlertDialogBuilder()
                .setTitle(R.string.session_reminder_title)
                .setItems(items)
                .setSelectedPosition(0)
                .setItemClickListener((dialog, which) -> chosen[0] = which)
                .setPositiveListener((dialog, which) -> listener.onObjectResult(options.get(chosen[0])))
                .show(activity);
    }

    /**
     * reminderTime is in minutes before the start.
     */
    public static void updateReminder(Session session, Integer reminderTime) {
        Context context = CarbonApp.getInstance();
        // A startTime of 10000 s with reminderTime 15 gives (10000 − 900) × 1000 = 9100000 ms
        // since the epoch. A null reminderTime throws on unboxing.
        long triggerAt = TimeUnit.SECONDS.toMillis(session.getStartTime() - TimeUnit.MINUTES.toSeconds(reminderTime));
        Intent intent = new Intent(context, ReminderReceiver.class)
                .putExtra(EXTRA_SESSION_ID, session.getId())
                .putExtra(EXTRA_TITLE, session.getName());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A later call for the same session replaces this alarm. The PendingIntent matches on
        // receiver and request code, and FLAG_UPDATE_CURRENT swaps in the new extras.
        if (alarmManager != null) alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, getPendingIntent(context, session.getId(), intent));
        Set<String> ids = getIds(context);
        ids.add(String.valueOf(session.getId()));
        saveIds(context, ids);
    }

    /**
     * The event and component ids are not needed to find the alarm.
     */
    public static void deleteReminder(long sessionId, @Nullable Long eventId, @Nullable Long componentId) {
        Context context = CarbonApp.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras are not part of PendingIntent matching, so a bare intent to the receiver with the
        // same request code finds the alarm set by updateReminder.
        if (alarmManager != null) alarmManager.cancel(getPendingIntent(context, sessionId, new Intent(context, ReminderReceiver.class)));
        Set<String> ids = getIds(context);
        ids.remove(String.valueOf(sessionId));
        saveIds(context, ids);
    }

    public static void deleteRemindersByComponent(Realm realm, long componentId) {
        // Reminders are found through the sessions stored for the component, not through the saved
        // id set.
        RealmResults<Session> sessions = realm.where(Session.class).equalTo("componentId", componentId).findAll();
        for (Session session : sessions) {
            deleteReminder(session.getId(), null, componentId);
        }
    }

    public static Completable cancelReminders() {
        // Nothing runs until subscription, and it runs on whatever scheduler the caller subscribes
        // on.
        return Completable.fromAction(() -> {
            // getIds returns a copy, so deleteReminder can rewrite the stored set during this
            // loop. Each entry is parsed back as the decimal text updateReminder wrote.
            for (String id : getIds(CarbonApp.getInstance())) {
                deleteReminder(Long.parseLong(id), null, null);
            }
        });
    }

    private static PendingIntent getPendingIntent(Context context, long sessionId, Intent intent) {
        return PendingIntent.getBroadcast(context, (int) sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Set<String> getIds(Context context) {
        // The set from getStringSet is copied because it must not be changed in place. Callers
        // edit the copy and write it back with saveIds.
        return new HashSet<>(getPreferences(context).getStringSet(KEY_IDS, new HashSet<>()));
    }

    private static void saveIds(Context context, Set<String> ids) {
        getPreferences(context).edit().putStringSet(KEY_IDS, ids).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static class ReminderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long sessionId = intent.getLongExtra(EXTRA_SESSION_ID, 0L);
            Intent openIntent = new Intent(context, SplashScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) sessionId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is also used as the channel's visible name.
                NotificationHelper.createNotificationChannel(context, CHANNEL_ID, CHANNEL_ID,
                        NotificationManager.IMPORTANCE_HIGH, null, null, null);
            }
            NotificationCompat.Builder builder = NotificationHelper.createNotification(context, CHANNEL_ID,
                    intent.getStringExtra(EXTRA_TITLE), ResourceHelper.getString(R.string.session_reminder_message),
                    pendingIntent, NotificationCompat.PRIORITY_HIGH, null, true, false, null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the session id cast to int, so a second reminder for the same
            // session replaces the first on screen.
            if (notificationManager != null) notificationManager.notify((int) sessionId, builder.build());
            Set<String> ids = getIds(context);
            ids.remove(String.valueOf(sessionId));
            // The fired reminder leaves the saved set, so cancelReminders no longer visits it.
            saveIds(context, ids);
        }
    }
}
