/*
 * Tests CalendarPageFragment.buildSchedule and the Calendar view under Robolectric. The helper
 * event builds an AgendaEvent with a fixed title and colors, and calendar lays the view out 720
 * pixels wide. draw renders one frame into a Canvas subclass that records each text and its size
 * instead of painting. The first test checks day and week totals for events that cross midnight;
 * the second checks a steady title size, 12-hour labels and touches with no listener set.
 */
package com.dravavik.commons.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.dravavik.commons.calendar.Calendar;
import com.dravavik.commons.calendar.CalendarDay;
import com.dravavik.commons.calendar.AgendaEvent;
import com.dravavik.commons.calendar.MonthData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    static AgendaEvent event(long key, LocalDateTime start, LocalDateTime end, boolean allDay) {
        AgendaEvent e = new AgendaEvent();
        e.setPrimaryKey(key);
        e.setStartDate(start);
        e.setEndDate(end);
        e.allDay = allDay;
        e.setTitle("Work");
        e.setColor(0xff3366cc);
        e.setTextColor(0xffffffff);
        return e;
    }

    /** a calendar view 720 pixels wide showing the schedule */
    static Calendar calendar(MonthData model) {
        Calendar c = new Calendar(RuntimeEnvironment.getApplication());
        c.setEntities(model);
        // A height spec of 0 is UNSPECIFIED mode with size 0, so the view chooses its own height,
        // which layout then uses.
        c.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        c.layout(0, 0, 720, c.getMeasuredHeight());
        return c;
    }

    /** the texts one frame of the view draws, with their text sizes */
    static Map<String, Float> draw(View v) {
        Map<String, Float> texts = new HashMap<>();
        // The bitmap takes the laid-out size. Without measure and layout first, width and height
        // are 0 and createBitmap throws.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // A text drawn more than once keeps only its last size.
                texts.put(text, paint.getTextSize());
            }
        });
        return texts;
    }

    @Test
    public void scheduleSplitsEventsAtMidnightAndSumsDaysAndWeek() {
        // 9 March 2026 is a Monday, so index 0 of the seven days is Monday.
        LocalDateTime monday = new LocalDateTime(2026, 3, 9, 0, 0);
        List<AgendaEvent> events = new ArrayList<>();
        events.add(event(1, monday.withTime(9, 0, 0, 0), monday.withTime(10, 30, 0, 0), false));
        events.add(event(2, monday.plusDays(1).withHourOfDay(22), monday.plusDays(3).withHourOfDay(2), false));
        events.add(event(3, monday.plusDays(4).withHourOfDay(8), monday.plusDays(4).withHourOfDay(18), true));
        events.add(event(4, monday.plusDays(6).withHourOfDay(23), monday.plusDays(7).withHourOfDay(5), false));

        MonthData week = new CalendarPageFragment().buildSchedule(events, 7, monday);

        // The expected minutes per day are worked out as follows. Monday has 9:00 to 10:30, which
        // is 90. Event 2 gives Tuesday 22:00 to midnight, 120, then all of Wednesday, 1440, then
        // Thursday until 2:00, 120. The all-day Friday event adds 0 and Saturday has nothing.
        // Sunday 23:00 to midnight is 60, and the rest falls after the page.
        long[] minutes = {90, 120, 24 * 60, 120, 0, 0, 60};
        List<CalendarDay> days = week.getDays();
        for (int i = 0; i < 7; i++) {
            assertEquals(monday.plusDays(i), days.get(i).date);
            assertEquals("day " + i, minutes[i], days.get(i).totalDuration.getStandardMinutes());
        }
        // Week total is 90 + 120 + 1440 + 120 + 60 = 1830 minutes.
        assertEquals(90 + 120 + 24 * 60 + 120 + 60, week.getDuration().getStandardMinutes());
        // one group per record, with one slice per day it touches within the page
        assertEquals(4, week.getEvents().size());
        // Record 2 at index 1 is split into three slices, Tuesday, Wednesday and Thursday, and the
        // middle slice starts at Wednesday midnight.
        assertEquals(3, week.getEvents().get(1).events.size());
        assertEquals(monday.plusDays(2), week.getEvents().get(1).events.get(1).getStart());
        // Friday still lists the all-day event even though it adds no minutes.
        assertEquals(1, days.get(4).events.size());
    }

    @Test
    public void calendarKeepsTitleSizeAcrossFramesLabelsNoonPmAndTakesTapsWithoutListener() {
        LocalDateTime day = new LocalDateTime(2026, 3, 9, 0, 0);
        List<AgendaEvent> events = new ArrayList<>();
        events.add(event(1, day.withTime(9, 0, 0, 0), day.withTime(9, 40, 0, 0), false));
        MonthData model = new CalendarPageFragment().buildSchedule(events, 1, day);
        Calendar c = calendar(model);
        // The size from the first frame; the next two frames must draw "Work" at exactly the same
        // size, with delta 0.
        float size = draw(c).get("Work");
        assertEquals(size, draw(c).get("Work"), 0f);
        assertEquals(size, draw(c).get("Work"), 0f);

        long t = SystemClock.uptimeMillis();
        // No listener is set, so these touch and click calls only have to complete without
        // throwing.
        c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, c.hourHeight * 9.3f, 0));
        c.performLongClick();
        c.performClick();

        model.setTwelveHourClock(true); // 12-hour labels
        Map<String, Float> labels = draw(c);
        // Noon must read "12pm" between "11am" and "1pm"; on failure the message shows every drawn
        // text.
        assertTrue(labels.keySet().toString(), labels.containsKey("11am") && labels.containsKey("12pm") && labels.containsKey("1pm"));
    }
}
