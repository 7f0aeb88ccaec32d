package com.dravavik.commons.dialog;

import static org.junit.Assert.assertEquals;

import com.dravavik.commons.calendar.CalendarDay;
import com.dravavik.commons.calendar.CalendarEvent2;
import com.dravavik.commons.e.MonthData;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    static CalendarEvent2 event(long key, LocalDateTime start, LocalDateTime end, boolean allDay) {
        CalendarEvent2 e = new CalendarEvent2();
        e.setPrimaryKey(key);
        e.setStartDate(start);
        e.setEndDate(end);
        e.allDay = allDay;
        return e;
    }

    @Test
    public void scheduleSplitsEventsAtMidnightAndSumsDaysAndWeek() {
        LocalDateTime monday = new LocalDateTime(2026, 3, 9, 0, 0);
        List<CalendarEvent2> events = new ArrayList<>();
        events.add(event(1, monday.withTime(9, 0, 0, 0), monday.withTime(10, 30, 0, 0), false));
        events.add(event(2, monday.plusDays(1).withHourOfDay(22), monday.plusDays(3).withHourOfDay(2), false));
        events.add(event(3, monday.plusDays(4).withHourOfDay(8), monday.plusDays(4).withHourOfDay(18), true));
        events.add(event(4, monday.plusDays(6).withHourOfDay(23), monday.plusDays(7).withHourOfDay(5), false));

        MonthData week = new CalendarPageFragment().buildSchedule(events, 7, monday);

        long[] minutes = {90, 120, 24 * 60, 120, 0, 0, 60};
        List<CalendarDay> days = week.getDays();
        for (int i = 0; i < 7; i++) {
            assertEquals(monday.plusDays(i), days.get(i).date);
            assertEquals("day " + i, minutes[i], days.get(i).totalDuration.getStandardMinutes());
        }
        assertEquals(90 + 120 + 24 * 60 + 120 + 60, week.getDuration().getStandardMinutes());
        // one group per record, with one slice per day it touches within the page
        assertEquals(4, week.getEvents().size());
        assertEquals(3, week.getEvents().get(1).events.size());
        assertEquals(monday.plusDays(2), week.getEvents().get(1).events.get(1).getStart());
        assertEquals(1, days.get(4).events.size());
    }
}
