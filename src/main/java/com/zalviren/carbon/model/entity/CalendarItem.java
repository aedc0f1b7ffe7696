/*
 * Wraps one Joda DateTime, and getDay builds a new Day from it on every call instead of caching
 * it.
 */
package com.zalviren.carbon.model.entity;

import com.drarerex.frame.model.Day;

import org.joda.time.DateTime;

public class CalendarItem {
    private final DateTime dateTime;

    public CalendarItem(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public Day getDay() {
        return new Day(dateTime);
    }
}
