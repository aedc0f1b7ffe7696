package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: this install's registration token.
// firebase-messaging is served, but the token (and every push) comes from Google's push service,
// which can't be reached here; so the messaging classes are stand-ins.
public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            StringBuilder builder = new StringBuilder("fcmstub:");
            for (int i = 0; i < 32; i++) {
                builder.append(Character.forDigit(RANDOM.nextInt(16), 16));
            }
            token = builder.toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
