// Stand-in for the Intercom SDK: the client. There is no Intercom service here, so the messenger
// can't open; the request is written to the log.
// The SDK is served but doesn't build here: 14.0.0 needs AndroidX beyond what Debian's aapt takes
// (appcompat 1.4.2, material 1.6.1, core 1.8.0), and 9.1.0, within it, needs
// com.google.android:flexbox:2.0.1, which Maven Central doesn't serve.
package io.intercom.android.sdk;

import android.util.Log;

public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() {
        return CLIENT;
    }

    public void displayMessenger() {
        Log.i("Intercom", "displayMessenger: no Intercom service");
    }
}
