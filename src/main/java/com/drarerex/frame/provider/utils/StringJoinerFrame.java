package com.drarerex.frame.provider.utils;

/**
 * Joins the added parts with a delimiter.
 */
public class StringJoinerFrame {

    private final String delimiter;
    private final StringBuilder builder = new StringBuilder();

    public StringJoinerFrame(String delimiter) {
        this.delimiter = delimiter;
    }

    public StringJoinerFrame add(String part) {
        if (builder.length() > 0) {
            builder.append(delimiter);
        }
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
