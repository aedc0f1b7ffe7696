/*
 * Holds shared constants in a class that cannot be instantiated, because its only constructor is
 * private.
 */
package com.drarerex.frame.model;

public final class StaticFields {

    public static final char HASH = '#';
    public static final String EMPTY_STR = "";
    public static final long EMPTY_LONG = 0L;
    public static final long INVALID_LONG = -1L;
    public static final long LARGE_DELAY = 750L;

    private StaticFields() {
    }
}
