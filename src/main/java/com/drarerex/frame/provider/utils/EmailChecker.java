/*
 * Checks an address against Android's Patterns.EMAIL_ADDRESS after trimming surrounding
 * whitespace; null is never valid.
 */
package com.drarerex.frame.provider.utils;

import android.util.Patterns;

public final class EmailChecker {

    private EmailChecker() {
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
