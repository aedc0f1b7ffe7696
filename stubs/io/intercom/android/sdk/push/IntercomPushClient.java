// Stand-in for the Intercom SDK: push handling. Tells Intercom's pushes (data "receiver" =
// "intercom_sdk") from the app's own; with no Intercom service, the push and the token are logged.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class IntercomPushClient {

    public boolean isIntercomPush(Map<String, String> message) {
        return "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
        Log.i("Intercom", "handlePush: " + message);
    }

    public void sendTokenToIntercom(Application application, String token) {
        Log.i("Intercom", "sendTokenToIntercom: token of " + token.length() + " chars");
    }
}
