/*
 * Parses the string extras of a push notification into a value object for one notification that is
 * not a session notification. fromIntent and fromBundle return null unless the extras hold a body,
 * a non-negative type other than 7 or 8, and a non-negative root id; the remaining fields fall
 * back to defaults. Optional Connection and Announcement JSON is decoded with the app's Gson and
 * passed through the setters, which have side effects: the announcement is written to Realm, and
 * the stored connection is whatever ConnectionHelper loads.
 */
package com.zalviren.carbon.provider.service.remote.fcm;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.provider.helper.ConnectionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.google.gson.Gson;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

public class SocioNotificationHandler {

    protected final static String TAG = SocioNotificationHandler.class.getSimpleName();

    private final String title;
    private final String body;
    private final long rootId;
    private final long componentId;
    private final String url;
    private final String webPlatform;
    private final String targetType;
    private final long targetId;
    private final String sound;
    private final int type;
    private final int badge;
    /**
     * Optional parts, set only from JSON extras in fromBundle; they stay null when absent or when
     * decoding fails.
     */
    private Connection connection;
    private Announcement announcement;


    public SocioNotificationHandler(String title, String body, long rootId, long componentId, int type, String url, String webPlatform, String targetType, long targetId, int badge, String sound) {
        this.title = title;
        this.body = body;
        this.rootId = rootId;
        this.componentId = componentId;
        this.type = type;
        this.url = url;
        this.webPlatform = webPlatform;
        this.targetType = targetType;
        this.targetId = targetId;
        this.badge = badge;
        this.sound = sound;
    }

    /**
     * Returns null for null extras or when required fields fail validation. Numeric extras default
     * to "-1"; a value that is present but not a decimal number makes parseInt throw outside the
     * try below, so the exception reaches the caller.
     */
    @Nullable
    public static SocioNotificationHandler fromBundle(Bundle extras) {
        Logger.debug(TAG, "fromBundle() called with: extras = [" + extras + "]");
        if (extras != null) {
            //region parsing data from Intent
            String title = extras.getString("title", "");
            if (!TextUtilsFrame.isNotEmpty(title)) {
                // A missing or empty title is replaced with the app name before validation.
                title = ResourceHelper.getString(R.string.app_name);
            }
            String body = extras.getString("body", "");
            // Example: type "3", root_id "12" and body "Hi" pass validation. A missing root_id
            // becomes -1 and the method returns null, while a missing component_id or badge stays
            // -1 and is accepted.
            int type = Integer.parseInt(extras.getString("type", "-1"));
            long rootId = Long.parseLong(extras.getString("root_id", "-1"));
            long componentId = Long.parseLong(extras.getString("component_id", "-1"));
            int badge = Integer.parseInt(extras.getString("badge", "-1"));
            String sound = extras.getString("sound", "");

            //endregion

            // If the data don't contain important information about the notification then it is invalid
            // (session update and delete notifications, types 7 and 8, are not handled here)
            if (!(!TextUtilsFrame.isNotEmpty(title) || !TextUtilsFrame.isNotEmpty(body) || type <= -1
                    || type == 8 || type == 7
                    || rootId <= -1)) {

                //region parsing data from Intent
                String url = extras.getString("url", "");
                String webPlatform = extras.getString("web_platform", "");
                String targetType = extras.getString("target_type", "");
                // target_id is not validated, so -1 is kept when it is absent.
                long targetId = Long.parseLong(extras.getString("target_id", "-1"));
                //endregion

                SocioNotificationHandler handler = new SocioNotificationHandler(title, body, rootId, componentId, type,
                        url, webPlatform, targetType, targetId, badge, sound);

                // Try to get a Connection and an Announcement
                try {
                    // Any exception in this block, including malformed JSON or a setter failure,
                    // is logged and swallowed. The handler is still returned with whatever was set
                    // before the failure; for example, a decoded connection survives a bad
                    // announcement.
                    Gson gson = CarbonApp.getInstance().getAppComponent().gson();

                    String connectionJSON = extras.getString("connection", "");
                    if (TextUtilsFrame.isNotEmpty(connectionJSON)) {
                        Connection connection = gson.fromJson(connectionJSON, Connection.class);

                        // Gson can return null, for example for a literal null; such results are
                        // skipped, so the field stays null.
                        if (connection != null) {
                            handler.setConnection(connection);
                        }
                    }

                    String announcementJSON = extras.getString("announcement", "");
                    if (TextUtilsFrame.isNotEmpty(announcementJSON)) {
                        Announcement announcement = gson.fromJson(announcementJSON, Announcement.class);

                        if (announcement != null) {
                            handler.setAnnouncement(announcement);
                        }
                    }

                } catch (Exception e) {
                    BreadcrumbHelper.logException(TAG, "fromBundle: ", e);
                }

                return handler;
            }
        }

        return null;
    }

    @Nullable
    public static SocioNotificationHandler fromIntent(Intent intent) {
        // The intent must be non-null; an intent without extras yields null.
        return fromBundle(intent.getExtras());
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    public int getBadge() {
        return badge;
    }

    public String getBody() {
        return body;
    }

    public long getComponentId() {
        return componentId;
    }

    public Connection getConnection() {
        return connection;
    }

    public long getRootId() {
        return rootId;
    }

    public String getSound() {
        return sound;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getWebPlatform() {
        return webPlatform;
    }

    public void setAnnouncement(Announcement announcement) {
        // The Realm write happens first, so if it throws the field is not set.
        RealmInteractorImpl.copyToRealmOrUpdateSync(announcement);
        this.announcement = announcement;
    }

    public void setConnection(Connection connection) {
        // The stored connection is the value ConnectionHelper returns, which need not be the
        // argument itself.
        this.connection = ConnectionHelper.loadConnection(connection, true, true, false, true);
    }
}
