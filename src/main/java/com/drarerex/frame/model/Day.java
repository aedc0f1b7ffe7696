package com.drarerex.frame.model;

import org.joda.time.DateTime;

/**
 * A calendar day (year, month, day of month) taken from a date-time in its own zone.
 */
public class Day {

    private final int year;
    private final int month;
    private final int dayOfMonth;

    public Day(DateTime dateTime) {
        this.year = dateTime.getYear();
        this.month = dateTime.getMonthOfYear();
        this.dayOfMonth = dateTime.getDayOfMonth();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Day)) return false;
        Day day = (Day) o;
        return year == day.year && month == day.month && dayOfMonth == day.dayOfMonth;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + dayOfMonth;
    }
}
