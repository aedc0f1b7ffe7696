/*
 * Hands out one shared instance, created on first use; synchronized makes concurrent first calls
 * get the same object.
 */
package com.drarerex.frame.provider.helper;

import android.text.method.LinkMovementMethod;

/**
 * Makes the links of a text clickable.
 */
public class FrameLinkMovementMethod extends LinkMovementMethod {

    private static FrameLinkMovementMethod instance;

    public static synchronized FrameLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new FrameLinkMovementMethod();
        }
        return instance;
    }
}
