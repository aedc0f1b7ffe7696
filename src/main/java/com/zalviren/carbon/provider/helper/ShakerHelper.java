package com.zalviren.carbon.provider.helper;

public class ShakerHelper {

    /**
     * Shakes this close to mine, in seconds as the shake times, count as made together.
     */
    private static final long SUGGESTED_INTERVAL = 10L;

    public static boolean isSuggested(long myTimestamp, long shakeTime) {
        return Math.abs(shakeTime - myTimestamp) <= SUGGESTED_INTERVAL;
    }
}
