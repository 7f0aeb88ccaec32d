package com.dravavik.commons.util;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * The date, time and duration formats the screens and exports print.
 */
public class DateFormats {

    /**
     * Hours and minutes such as "7h 30m"; hours go past 24 for a Duration.toPeriod() value.
     */
    private static final PeriodFormatter durationFormatter = new PeriodFormatterBuilder()
            .appendHours().appendSuffix("h")
            .appendSeparator(" ")
            .printZeroAlways().appendMinutes().appendSuffix("m")
            .toFormatter();

    /**
     * Every field is printed at two digits, zeros included: 1 h 5 min 3 s prints "01:05:03" and an
     * empty period prints "00:00:00".
     */
    private static final PeriodFormatter hmsFormatter = new PeriodFormatterBuilder()
            .printZeroAlways().minimumPrintedDigits(2)
            .appendHours().appendSeparator(":")
            .appendMinutes().appendSeparator(":")
            .appendSeconds()
            .toFormatter();

    private static final PeriodFormatter hmFormatter = new PeriodFormatterBuilder()
            .printZeroAlways().minimumPrintedDigits(2)
            .appendHours().appendSeparator(":")
            .appendMinutes()
            .toFormatter();

    /**
     * 24-hour and zero-padded: 8:05 prints "08:05", 20:05 prints "20:05".
     */
    private static final DateTimeFormatter clockFormatter = DateTimeFormat.forPattern("HH:mm");

    /**
     * The hour is not padded: 13:05 prints "1:05" followed by the am/pm marker.
     */
    private static final DateTimeFormatter amPmFormatter = DateTimeFormat.forPattern("h:mm a");

    public static PeriodFormatter getDurationFormatter() {
        return durationFormatter;
    }

    /**
     * Zero-padded "HH:mm:ss".
     */
    public static PeriodFormatter getHmsFormatter() {
        return hmsFormatter;
    }

    /**
     * Zero-padded "HH:mm".
     */
    public static PeriodFormatter getHmFormatter() {
        return hmFormatter;
    }

    /**
     * The time of day, with am/pm when amPm is true, else on the 24-hour clock.
     */
    public static DateTimeFormatter getTimeFormatter(boolean amPm) {
        return amPm ? amPmFormatter : clockFormatter;
    }

    /**
     * The time of day on the 24-hour clock, "HH:mm".
     */
    public static DateTimeFormatter getClockFormatter() {
        return clockFormatter;
    }

    /**
     * The date text comes from the locale's long style, not a fixed pattern.
     */
    public static DateTimeFormatter getLongDateFormatter() {
        return DateTimeFormat.longDate();
    }

    public static String formatDateTime(LocalDateTime dateTime) {
        // The date part follows the locale's medium style, but the time part is always "HH:mm",
        // never am/pm.
        return DateTimeFormat.mediumDate().print(dateTime) + " " + clockFormatter.print(dateTime);
    }

    public static String formatDate(DateTime date) {
        return DateTimeFormat.mediumDate().print(date);
    }

    /**
     * "HH:mm - HH:mm".
     */
    public static String formatTimeRange(LocalDateTime start, LocalDateTime end) {
        // Only times are shown, so a range across midnight such as 22:00 to 02:00 prints "22:00 -
        // 02:00" with no day.
        return clockFormatter.print(start) + " - " + clockFormatter.print(end);
    }

    /**
     * Hours and minutes as the duration formatter prints them, e.g. "8h 5m".
     */
    public static StringBuilder formatDuration(int hours, int minutes) {
        // Minutes are neither padded nor carried: (8, 5) gives "8h 5m", and (1, 75) gives "1h
        // 75m". A builder is returned, so callers can append to it.
        return new StringBuilder().append(hours).append("h ").append(minutes).append("m");
    }
}
