/*
 * Checks that DurationUtils.sumDurationsBetween counts only the part of each record that falls
 * inside the window, here one day from midnight to midnight.
 */
package com.solvador.time.util;

import static org.junit.Assert.assertEquals;

import com.solvador.time.entities.TimeRecord;
import java.util.Arrays;
import org.joda.time.LocalDateTime;
import org.junit.Test;

public class DurationUtilsTest {

    static TimeRecord record(LocalDateTime start, LocalDateTime end) {
        TimeRecord r = new TimeRecord();
        r.setStart(start);
        r.setEnd(end);
        return r;
    }

    @Test
    public void daySumCountsOnlyEachRecordsShareOfTheDay() {
        // Worked example: 22:00 the evening before to 01:00 gives 60 minutes, 10:00 to 10:30 gives
        // 30, and 23:30 to 03:00 the next day gives 30, for a total of 120.
        LocalDateTime day = new LocalDateTime(2026, 3, 10, 0, 0);
        // from the evening before, inside the day, into the night after, and over the whole day
        assertEquals(2 * 60, DurationUtils.sumDurationsBetween(day, day.plusDays(1), Arrays.asList(
                record(day.minusHours(2), day.plusHours(1)),
                record(day.plusHours(10), day.plusHours(10).plusMinutes(30)),
                record(day.plusHours(23).plusMinutes(30), day.plusDays(1).plusHours(3)))).getStandardMinutes());
        // A record running from a day before to two days after is cut to the whole window, 1440
        // minutes.
        assertEquals(24 * 60, DurationUtils.sumDurationsBetween(day, day.plusDays(1), Arrays.asList(
                record(day.minusDays(1), day.plusDays(2)))).getStandardMinutes());
    }
}
