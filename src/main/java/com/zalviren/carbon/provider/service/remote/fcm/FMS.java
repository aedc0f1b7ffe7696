/*
 * Receives Firebase Cloud Messaging traffic for the app and turns it into local broadcasts, tray
 * notifications and token registration. Each incoming message that is not an Intercom push has its
 * data copied into an Intent. That Intent is first broadcast locally, then routed by its "type"
 * extra to one of two notification builders, both of which open the splash screen through
 * getPendingIntent. Tokens reach sendRegistrationToServer either from onNewToken or from the
 * static getFirebaseToken chain. Both paths share the FIREBASE_TOKEN entry in default
 * SharedPreferences: registration writes it, a failed server update clears it, and
 * getFirebaseToken reads it to decide whether to register again.
 */
package com.zalviren.carbon.provider.service.remote.fcm;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.helper.NotificationHelper;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractorImpl;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.splash.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

import io.intercom.android.sdk.push.IntercomPushClient;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Objects;

public class FMS extends FirebaseMessagingService {
    /**
     * Key of the last registered token in default SharedPreferences; getFirebaseToken compares the
     * fresh token against it and sendRegistrationToServer writes or clears it.
     */
    public final static String FIREBASE_TOKEN = "firebaseToken";
    private static final String TAG = "FMS";
    /**
     * One static Intercom client is shared by message handling and by the static token methods, so
     * registration can use it without an instance of this service.
     */
    private static final IntercomPushClient intercomPushClient = new IntercomPushClient();

    /**
     * Delete the Instance _id of the App
     */
    public static synchronized Completable deleteInstanceId() {
        BreadcrumbHelper.leaveBreadcrumb(TAG, "deleteInstanceId() called");

        // The Firebase Task callbacks are bridged into a Completable. The synchronized lock covers
        // only building this chain; the deletion itself runs later, when a caller subscribes, on
        // the io scheduler.
        return Completable.create(emitter ->
                FirebaseMessaging.getInstance().deleteToken()
                        .addOnSuccessListener(voidTask -> emitter.onComplete())
                        .addOnFailureListener(emitter::onError))
                .subscribeOn(Schedulers.io()).retry(2L)
                .onErrorResumeNext(e -> {
                    Logger.error(TAG, "deleteInstanceId apply: ", e);
                    // The error is logged and turned into completion, so subscribers never receive
                    // onError from this method.
                    return Completable.complete();
                });
    }

    /**
     * Get the registration token of the app
     */
    public static synchronized Single<String> getFirebaseToken() {
        Logger.debug(TAG, "getFirebaseToken() called");
        // The token is fetched on the single scheduler, and because of observeOn the flatMap steps
        // below run on the main thread.
        return Single.<String>create(emitter -> {
                    //Checking if the Application instance was initialized or is null
                    if (CarbonApp.getInstance() != null) {
                        //Force the app to retrieve the token
                        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

                        //Get the new Firebase Token if it is available
                        FirebaseMessaging.getInstance().getToken()
                                .addOnSuccessListener(emitter::onSuccess)
                                .addOnFailureListener(emitter::onError);
                    } else {
                        // Without the application instance no token is requested; this error, like
                        // a failed getToken, is mapped to an empty token by the next operator.
                        emitter.onError(new NullPointerException("getFirebaseToken: Carbon App instance is null"));
                    }
                }).onErrorResumeNext(e -> {
                    Logger.error(TAG, "getFirebaseToken getInstanceId apply: ", e);
                    // A failed fetch becomes an empty string rather than an error, which the next
                    // step treats as no fresh token and answers with the stored one if there is
                    // one.
                    return Single.just("");
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                //Checking if the Firebase token exists or saved in SharedPreferences
                .flatMap(token -> {
                    Logger.debug(TAG, "getFirebaseToken: before store");
                    Application instance = CarbonApp.getInstance();
                    if (instance != null) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance.getApplicationContext());
                        // An absent entry reads as an empty string, and so does one removed after
                        // a failed server update.
                        String lastToken = preferences.getString(FIREBASE_TOKEN, "");

                        // The stored token is reused without re-registering only when isNotEmpty(lastToken)
                        // holds and either isNotEmpty(token) does not or both are equal. Every other case
                        // registers and returns the new token.
                        if (TextUtilsFrame.isNotEmpty(lastToken) && (!TextUtilsFrame.isNotEmpty(token) || lastToken.equals(token))) {
                            Logger.debug(TAG, "getFirebaseToken: lastToken is valid");
                            // Example: stored "abc" with a fresh "abc", or with "" from a failed
                            // fetch, returns "abc" and skips registration.
                            return Single.just(lastToken);
                        } else {
                            Logger.debug(TAG, "getFirebaseToken: lastToken is not valid");
                            // Example: stored "abc" with fresh "xyz", or stored "" with fresh
                            // "xyz", registers "xyz" and returns it. When both are empty,
                            // sendRegistrationToServer ignores the empty token and "" is returned.
                            sendRegistrationToServer(token, instance);
                            return Single.just(token);
                        }
                    } else {
                        // Reached when the application instance is null at this step; unlike fetch
                        // errors, this one is not mapped to a default and reaches the subscriber.
                        return Single.error(new NullPointerException("getFirebaseToken: Carbon App instance is null"));
                    }
                }).flatMap(s -> {
                    Logger.debug(TAG, "getFirebaseToken: token received");
                    // Passes the token through unchanged; this step only adds a log entry.
                    return Single.just(s);
                });
    }

    /**
     * Every notification opens SplashScreenActivity carrying the push extras. The request code is
     * the notification's id, so each notification keeps its own PendingIntent and extras.
     */
    private PendingIntent getPendingIntent(Intent intent, int requestCode) {
        PendingIntent pendingIntent;
        Intent resultIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK makes the
        // splash screen the only activity in its task when it opens.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // When the source intent carries no extras, the splash intent is sent without any.
        if (intent.getExtras() != null) {
            resultIntent.putExtras(intent.getExtras());
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so two messages whose ids hash alike share one target and the later extras
        // win.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private boolean isChatNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Only the presence of the key matters; its value, even an empty one, is not checked.
        return data.containsKey("conversation_id");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger.debug(TAG, "onDeletedMessages() called");
    }

    /**
     * incoming data in notification or data format
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.debug(TAG, "onMessageReceived() called notification with: remoteMessage = [" + remoteMessage.toString() + "]");
        Map<String, String> data = remoteMessage.getData();

        // Intercom pushes are handed entirely to the Intercom client and get neither the local
        // broadcast nor a tray notification from this service.
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(getApplication(), data);
        } else {
            Bundle bundle = new Bundle();
            if (data.size() > 0) {
                // Every data entry is copied as a string extra, so later steps, including the type
                // routing, read the payload from this intent rather than from remoteMessage.
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            Intent messageIntent = new Intent();
            messageIntent.setAction(FCMBroadcastReceiver.FILTER_NAME);
            messageIntent.putExtras(bundle);
            // sendBroadcast returns true only when a local receiver for FILTER_NAME is registered.
            // The result is only logged, and the tray notification below is posted either way.
            Logger.debug(TAG, "onMessageReceived: broadcast was received and foreground: " + LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageIntent));

            sendNotificationToSystemTray(remoteMessage, messageIntent);
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Logger.debug(TAG, "onNewToken: FirebaseToken received");
        // The instance overload supplies getApplication() as the context for storing and
        // registering the token.
        sendRegistrationToServer(s);
    }

    private void processSessionUpdateDeleteNotification(RemoteMessage remoteMessage, Intent intent) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Messages without a notification payload, that is data-only messages, produce no tray
        // entry here.
        if (notification != null) {
            // The request code is computed before the message id check; Objects.hashCode turns a
            // null id into 0, and in that case nothing is posted later anyway.
            PendingIntent pendingIntent = getPendingIntent(intent, Objects.hashCode(remoteMessage.getMessageId()));

            String groupKey = "com.zalviren.SESSION_UPDATE";
            final String channelId = "sessionReminders";
            NotificationCompat.Builder notificationBuilder = NotificationHelper.createNotification(this, channelId, notification.getTitle(),
                    notification.getBody(), pendingIntent, NotificationCompat.PRIORITY_HIGH,
                    null, true, true, groupKey);

            String messageId = remoteMessage.getMessageId();
            if (messageId != null && TextUtilsFrame.isNotEmpty(messageId)) {

                // On API 26 and later the channel must exist before notify; older versions have no
                // channels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHelper.createNotificationChannel(this, channelId, channelId,
                            NotificationManager.IMPORTANCE_HIGH, null, null, null);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {

                    NotificationCompat.Builder summaryNotification = NotificationHelper.getSessionUpdateGroupSummaryNotification(this);
                    // The per-message id is the hash of the message id, so a repeated id replaces
                    // its earlier notification. The group summary always reuses id 102 and
                    // therefore stays a single entry for the group.
                    notificationManager.notify(messageId.hashCode(), notificationBuilder.build());
                    notificationManager.notify(102, summaryNotification.build());

                }

            } else {
                Logger.log(TAG, "processSessionUpdateDeleteNotification: error for notification");
            }
        } else {
            Logger.log(TAG, "processSessionUpdateDeleteNotification: error for notification");
        }
    }

    private void processSocioNotification(RemoteMessage remoteMessage, Intent intent) {
        Logger.debug(TAG, "processSocioNotification() called with: remoteMessage = [" + remoteMessage + "], intent = [" + intent + "]");
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        if (notification != null) {
            PendingIntent pendingIntent = getPendingIntent(intent, Objects.hashCode(remoteMessage.getMessageId()));

            // Uses the default channel id from resources, with the app name as the channel name.
            // Unlike the session path, these notifications carry no group key and no summary.
            final String channelId = ResourceHelper.getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder notificationBuilder = NotificationHelper.createNotification(this, channelId, notification.getTitle(),
                    notification.getBody(), pendingIntent, NotificationCompat.PRIORITY_HIGH,
                    notification.getTitle(), true, false, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                String messageId = remoteMessage.getMessageId();
                // A null or empty message id means nothing is posted; the case is only logged.
                if (messageId != null && TextUtilsFrame.isNotEmpty(messageId)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationHelper.createNotificationChannel(this, channelId, ResourceHelper.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH, null, null, null);
                    }
                    notificationManager.notify(messageId.hashCode(), notificationBuilder.build());
                } else {
                    Logger.log(TAG, "processSocioNotification: error for notification");
                }
            } else {
                Logger.log(TAG, "processSocioNotification: error for notification");
            }
        } else {
            Logger.log(TAG, "processSocioNotification: error for notification");
        }
    }


    private void sendNotificationToSystemTray(RemoteMessage remoteMessage, Intent intent) {
        Logger.debug(TAG, "sendNotificationToSystemTray() called with: remoteMessage = [" + remoteMessage + "], intent = [" + intent + "]");

        // Validate its not a chat notification, that messenger is not the current view (avoid getting two notifications)
        if (isChatNotification(remoteMessage)) {
            // The check relies on HomeActivity's static instance; a null or finishing instance
            // counts as not open, so the notification is shown.
            HomeActivity instance = HomeActivity.getInstance();
            if (instance != null && !instance.isFinishing()) {
                if (instance.getHomePageItemId() == 3) {
                    Logger.debug(TAG, "sendNotificationToSystemTray: remoteMessage is a chat notification and is not getting showed");
                    return;
                }
            }
        }

        // The type extra comes from the data payload copied in onMessageReceived. When present it
        // must be a decimal integer string, since parseInt throws on anything else.
        String stringType = intent.getStringExtra("type");
        if (stringType != null) {
            int type = Integer.parseInt(stringType);
            // Types 7 and 8 take the grouped session path, and every other number falls through to
            // the default builder.
            switch (type) {
                // session update and session delete notifications
                case 7:
                case 8:
                    processSessionUpdateDeleteNotification(remoteMessage, intent);
                    break;

                default:
                    processSocioNotification(remoteMessage, intent);
                    break;
            }
        } else {
            // A message without a type is handled like any non-session type.
            processSocioNotification(remoteMessage, intent);
        }
    }

    /**
     * Instance entry point used by onNewToken; it forwards to the static overload with this
     * service's Application.
     */
    private synchronized void sendRegistrationToServer(String token) {
        Logger.debug(TAG, "sendRegistrationToServer() called");
        sendRegistrationToServer(token, getApplication());
    }

    /**
     * Holds the class lock, so registrations from onNewToken and from getFirebaseToken run one at
     * a time. The server update below is asynchronous and finishes after the lock is released.
     */
    private static synchronized void sendRegistrationToServer(String token, Application application) {
        BreadcrumbHelper.leaveBreadcrumb(TAG, "sendRegistrationToServer() called with: application = [" + application + "]");

        // An empty token does nothing at all: no Intercom call, no stored value and no server
        // update.
        if (TextUtilsFrame.isNotEmpty(token)) {
            intercomPushClient.sendTokenToIntercom(application, token);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());

            // commit() writes synchronously, so a getFirebaseToken call made right after this sees
            // the token as stored.
            preferences.edit().putString(FIREBASE_TOKEN, token).commit();

            SessionManager sessionManager = SessionManager.getInstance();
            // The server is updated only when a session with a non-empty session token exists;
            // otherwise the token is only stored locally and sent to Intercom.
            if (sessionManager != null && TextUtilsFrame.isNotEmpty(sessionManager.getToken())) {
                AppComponent appComponent = CarbonApp.getInstance().getAppComponent();
                CarbonTelemetryListener carbonTelemetryListener = appComponent.carbonTelemetryListener();

                User user = sessionManager.getUser();

                if (user != null) {
                    carbonTelemetryListener.identify(user);
                    // A new interactor is built from app component dependencies for each
                    // registration; its user service is resolved through the network manager
                    // Single.
                    UserInteractorImpl interactor = new UserInteractorImpl(appComponent.sessionManager(), appComponent.realmInteractor(), appComponent.carbonNetworkManagerSingle()
                            .flatMap(carbonNetworkManager -> Single.just(carbonNetworkManager.getUserService())), carbonTelemetryListener);

                    // Runs on the io scheduler, and this method returns before the request
                    // finishes.
                    interactor.updateUserForNotification(user).subscribeOn(Schedulers.io())
                            .subscribe(new DisposableSingleObserver<User>() {
                                @Override
                                public void onError(Throwable e) {
                                    BreadcrumbHelper.logException(TAG, "onError: sendRegistrationToServer ", e);
                                    // Putting null removes the entry, so the next getFirebaseToken
                                    // reads an empty stored token and registers again.
                                    preferences.edit().putString(FIREBASE_TOKEN, null).commit();
                                }

                                @Override
                                public void onSuccess(User user) {
                                    BreadcrumbHelper.leaveBreadcrumb(TAG, "onSuccess() sendRegistrationToServer called with: user = [" + user.getId() + "]");
                                }
                            });
                } else {
                    // With a session but no stored user, telemetry is set to an anonymous user and
                    // no server update is made.
                    carbonTelemetryListener.identifyAnonymousUser();
                }
            }
        }
    }

}
