/*
 * Converts between epoch seconds, epoch milliseconds, java.util.Date and Joda DateTime, and
 * formats times with SimpleDateFormat in the device locale. Zone ids go through one private
 * resolver that falls back to the device zone. The formatters set that zone on the formatter,
 * because a Date or epoch value carries no zone of its own.
 */
package com.drarerex.frame.provider.utils;

import android.text.format.DateUtils;

import com.drarerex.frame.model.Day;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times. Times of the backend are epoch seconds; a time zone is given by its id.
 */
public final class DateHelper {

    private DateHelper() {
    }

    // region [Now]

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds: 1,999 ms gives 1 second.
        return currentTimeMillis() / 1000L;
    }

    /**
     * Epoch seconds; the same instant in every zone.
     */
    public static long now(String timezone) {
        return currentTimeSeconds();
    }

    public static long nowInTimezone(String timezone) {
        return now(timezone);
    }

    public static long getCurrentTimeInTimezone(String timezone) {
        return now(timezone);
    }

    public static long getCurrentTime() {
        return currentTimeSeconds();
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String getNowFormatted() {
        return formatDate(getCurrentDate(), "MMM d, h:mm aaa");
    }

    // endregion

    // region [Conversion]

    public static Date getDateFromSeconds(long seconds) {
        // The 1000L literal makes the product a long. For example, 86,400 seconds gives a Date one
        // day after the epoch.
        return new Date(seconds * 1000L);
    }

    public static Date getDateWithTimezone(long seconds, String timezone) {
        return getDateFromSeconds(seconds);
    }

    public static Date toDateInTimezone(long seconds, String timezone) {
        return getDateFromSeconds(seconds);
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static DateTime getDateTime(long seconds, String timezone) {
        // The instant is the same in every zone; the zone only decides fields such as day and
        // hour. For example, 0 seconds in a UTC+2 zone reads 02:00 on January 1, 1970.
        return new DateTime(seconds * 1000L, zone(timezone));
    }

    public static DateTime toDateTime(long seconds) {
        return new DateTime(seconds * 1000L, DateTimeZone.UTC);
    }

    /**
     * The time in the device's own zone.
     */
    public static DateTime toLocalDateTime(long seconds) {
        return new DateTime(seconds * 1000L, DateTimeZone.getDefault());
    }

    public static String getDefaultTimezoneId() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isSameDay(Day day1, Day day2) {
        return day1 != null && day1.equals(day2);
    }

    // endregion

    // region [Format]

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatDate(long seconds, String pattern, String timezone) {
        return formatTime(seconds, pattern, timezone);
    }

    public static String formatTime(long seconds, String pattern, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Without this line the formatter would use the device zone. For example, 3600 seconds
        // with pattern HH:mm and zone UTC gives 01:00.
        format.setTimeZone(zone(timezone).toTimeZone());
        return format.format(getDateFromSeconds(seconds));
    }

    public static String formatDateTime(DateTime dateTime, String pattern) {
        // Converting back to seconds drops the milliseconds, and the DateTime's own zone id sets
        // the zone of the output.
        return formatTime(dateTime.getMillis() / 1000L, pattern, dateTime.getZone().getID());
    }

    /**
     * The local time, marked with the day when it falls on another day than the event's time.
     */
    public static String formatLocalTime(DateTime localDateTime, DateTime eventDateTime, String pattern) {
        String time = formatDateTime(localDateTime, pattern);
        // Days of the year are compared. For example, a local time of 01:00 on the 6th for an
        // event at 22:00 on the 5th gets its weekday appended in parentheses.
        if (localDateTime.getDayOfYear() != eventDateTime.getDayOfYear()) {
            time += " (" + formatDateTime(localDateTime, "EEE") + ")";
        }
        return time;
    }

    /**
     * "Mon, Mar 5, 9:00 AM - 5:00 PM" within a day, otherwise "Mon, Mar 5 - Wed, Mar 7".
     */
    public static String formatDateRange(Long start, Long end, String timezone) {
        // Both ends become calendar dates in the given zone, so whether the range falls within one
        // day depends on that zone, not on the device's.
        if (getDateTime(start, timezone).toLocalDate().equals(getDateTime(end, timezone).toLocalDate())) {
            return formatTime(start, "EEE, MMM d, h:mm aaa", timezone) + " - " + formatTime(end, "h:mm aaa", timezone);
        }
        return formatTime(start, "EEE, MMM d", timezone) + " - " + formatTime(end, "EEE, MMM d", timezone);
    }

    /**
     * @return how long before now the time was, as "5 minutes ago".
     */
    public static String getElapsedTimeText(Date now, Date time) {
        // The minimum resolution is one minute, so spans shorter than that are not shown in
        // seconds.
        return DateUtils.getRelativeTimeSpanString(time.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    // endregion

    private static DateTimeZone zone(String timezone) {
        try {
            // A null id means the device zone. DateTimeZone.forID throws IllegalArgumentException
            // for an unknown id, and that case also falls back to the device zone instead of
            // failing.
            return timezone == null ? DateTimeZone.getDefault() : DateTimeZone.forID(timezone);
        } catch (IllegalArgumentException e) {
            return DateTimeZone.getDefault();
        }
    }
}
