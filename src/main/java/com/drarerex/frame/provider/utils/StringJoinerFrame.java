/*
 * Builds a delimited string part by part: the delimiter goes before every part but the first, so
 * adding "a", "b" and "c" with ", " gives "a, b, c".
 */
package com.drarerex.frame.provider.utils;

/**
 * Joins the added parts with a delimiter.
 */
public class StringJoinerFrame {

    private final String delimiter;
    private final StringBuilder builder = new StringBuilder();
    private boolean hasParts;

    public StringJoinerFrame(String delimiter) {
        this.delimiter = delimiter;
    }

    public StringJoinerFrame add(String part) {
        if (hasParts) {
            builder.append(delimiter);
        }
        hasParts = true;
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
