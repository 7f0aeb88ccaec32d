/*
 * Measures the time between two local date-times by reading both as UTC, so no time-zone offset or
 * daylight-saving change alters the result.
 */
package com.dravavik.commons.util;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class DurationCalculator {
    public static Duration durationBetween(LocalDateTime startDateTime, LocalDateTime endDateTime) {

        return (new Duration(startDateTime.toDateTime(DateTimeZone.UTC), endDateTime.toDateTime(DateTimeZone.UTC)));

    }
}
