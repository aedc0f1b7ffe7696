/*
 * Static helpers that read the app id, Realm schema version and white-label flag from resources
 * and fetch the FCM token as a Single. They also store a first-open flag in the default
 * SharedPreferences. The preference methods are static synchronized, so they lock on the class and
 * a read cannot interleave with a write.
 */
package com.zalviren.carbon.provider.helper;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.provider.service.remote.fcm.FMS;
import com.drarerex.frame.provider.helper.AppInfoHelper;
import com.drarerex.frame.provider.helper.ResourceHelper;

import io.reactivex.Single;

public class CarbonAppInfoHelper extends AppInfoHelper {

    private static final String STAG = "CarbonAppInfoHelper";
    /**
     * Boolean key in the app's default SharedPreferences. It is absent until setOpenedBefore has
     * run.
     */
    private static final String PREF_KEY_APP_OPENED = "app_opened";

    public static int getAppId() {
        return ResourceHelper.getInteger(R.integer.app_id);
    }

    public static Single<String> getNotificationFcmKey() {
        return FMS.getFirebaseToken();
    }

    /**
     * Every access goes through the application-wide default preferences file, so every caller in
     * the process sees the same flag.
     */
    private static synchronized SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CarbonApp.getInstance());
    }

    public static synchronized boolean isOpenedBefore() {
        // Returns false when the key has never been written, for example on first launch or after
        // the app data is cleared.
        return getSharedPreferences().getBoolean(PREF_KEY_APP_OPENED, false);
    }

    public static synchronized void setOpenedBefore() {
        // commit writes to disk synchronously before it returns, so the flag is persisted by the
        // time this method ends. Its boolean success result is ignored.
        getSharedPreferences().edit().putBoolean(PREF_KEY_APP_OPENED, true).commit();
    }

    public static int getRealmSchemaVersion() {
        return ResourceHelper.getInteger(R.integer.realm_schema_version);
    }

    public static boolean isWhiteLabel() {
        return ResourceHelper.getBoolean(R.bool.is_white_label);
    }


}
