// Stand-in for the Intercom SDK: the client. There is no Intercom service here, so the messenger
// can't open; the request is written to the log.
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
