/*
 * Maps each reminder choice to its minutes, and a minute count back to a choice through fromInt.
 */
package com.zalviren.carbon.provider.enums;

/**
 * How long before a session's start its reminder fires, in minutes.
 */
public enum ReminderOption {
    NO_REMINDER(0),
    FIVE_MINUTES(5),
    TEN_MINUTES(10),
    FIFTEEN_MINUTES(15),
    THIRTY_MINUTES(30),
    ONE_HOUR(60);

    private final int value;

    ReminderOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan of values(); an unmatched count such as 20 returns NO_REMINDER, the same as 0.
     */
    public static ReminderOption fromInt(int value) {
        for (ReminderOption option : values()) {
            if (option.value == value) return option;
        }
        return NO_REMINDER;
    }
}
