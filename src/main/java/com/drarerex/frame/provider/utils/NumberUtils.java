package com.drarerex.frame.provider.utils;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * @return true for a positive number.
     */
    public static boolean isValid(Long number) {
        return number != null && number > 0;
    }
}
