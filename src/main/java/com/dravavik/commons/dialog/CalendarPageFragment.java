/*
 * Shows one swipe page of the calendar for the inherited start date and day count. onCreateView
 * picks a layout from the inherited statusLineBottom flag, binds the headers and the calendar
 * view, and takes the host activity as both event source and listener. It then schedules a
 * one-time scroll and calls refresh. refresh fetches events from the activity, builds a MonthData
 * schedule and pushes it into the headers, the calendar and both status lines; onResume repeats
 * it. Touch callbacks from the calendar view are relayed to the activity.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.calendar.Calendar;
import com.dravavik.commons.calendar.CalendarDay;
import com.dravavik.commons.calendar.AgendaEvent;
import com.dravavik.commons.calendar.DayHeader;
import com.dravavik.commons.calendar.Glow;
import com.dravavik.commons.calendar.WeekSumHeader;
import com.dravavik.commons.calendar.AgendaProvider;
import com.dravavik.commons.calendar.EventListener;
import com.dravavik.commons.calendar.MonthData;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.DateFormats;

import java.util.List;

import org.joda.time.LocalDateTime;

public class CalendarPageFragment extends CalendarFragment implements EventListener {

    /**
     * Set from the host activity in onCreateView. Until then refresh does nothing and the
     * callbacks below drop their events.
     */
    private AgendaProvider dataSource;
    private EventListener calendarListener;
    private Calendar calendar;
    private DayHeader dayHeader;
    private WeekSumHeader weekSumHeader;
    ScrollView scrollView;

    @Override
    public void refresh() {
        // define data source
        if (dataSource != null) {
            // define data
            List<AgendaEvent> events = dataSource.getCalendarEvents(getStartDate(), numDays);
            // The schedule drives the rest of refresh: its days feed the week totals, the calendar
            // draws it, and its duration fills the bottom status line and the inherited period.
            MonthData schedule = this.buildSchedule(events, getNumDays(), getStartDate());
            schedule.setTwelveHourClock(sundayStart);
            final List<CalendarDay> days = schedule.getDays();
            dayHeader.setWeek(getStartDate(), getNumDays(), sundayStart);
            weekSumHeader.setTotals(getNumDays(), days);
            calendar.setEntities(schedule);
            String totalText = getResources().getString(AppResources.StringResources.calendar_view_total_effort);
            String totalDuration = DateFormats.getDurationFormatter().print(schedule.getDuration().toPeriod());
            statusLineTop.setText(buildTitle(numDays));
            statusLineBottomText.setText(totalText + " " + totalDuration + " ");
            period = schedule.getDuration().toPeriod();

            // displayWeeks becomes the sum of every fetched event's status, or 0 for an empty
            // list.
            int weeks = 0;
            for (AgendaEvent event : events) {
                weeks += event.status;
            }
            displayWeeks = weeks;
        }
    }

    @Override
    public void onRefreshRequested() {
        if (calendarListener != null)
            calendarListener.onRefreshRequested();
    }

    @Override
    public void onDateChanged(LocalDateTime date) {
        if (calendarListener != null)
            calendarListener.onDateChanged(date);
    }

    @Override
    public void onDaySelected(LocalDateTime date) {
    }

    @Override
    public void onEventTouched(Long eventId) {
        if (calendarListener != null)
            calendarListener.onEventTouched(eventId);
    }

    @Override
    public void onRecordSelected(Long eventId) {
        if (calendarListener != null)
            calendarListener.onRecordSelected(eventId);
    }

    @Override
    public void onTouchDown() {
        if (calendarListener != null)
            calendarListener.onTouchDown();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout;
        View rootView;

        // Both branches inflate without attaching to the container, as a fragment's view must be.
        // They differ only in the layout used.
        if (!statusLineBottom) {
            layout = AppResources.Layouts.calendar_swipe_item;
            rootView = inflater.inflate(
                    layout, container, false);
        } else {
            layout = AppResources.Layouts.calendar_swipe_item_statuslinebottom;
            rootView = inflater.inflate(
                    layout, container, false);
        }

        bindViews(rootView);

        // The host activity must implement both AgendaProvider and EventListener, or these casts
        // throw ClassCastException.
        dataSource = (AgendaProvider)getActivity();
        calendarListener = (EventListener)getActivity();

        calendar = (Calendar)rootView.findViewById(AppResources.Ids.calendar);
        Glow glow = (Glow)rootView.findViewById(AppResources.Ids.glow1);
        calendar.setGlow(glow);

        calendar.setOnTouchedListener(this);
        dayHeader = (DayHeader)rootView.findViewById(AppResources.Ids.dayHeader);
        weekSumHeader = (WeekSumHeader)rootView.findViewById(AppResources.Ids.weekSumHeader);

        scrollView = (ScrollView)rootView.findViewById(AppResources.Ids.m_svMultiRoot1);
        // Runs once, after the first layout pass, when hour heights are usable. The listener
        // removes itself so later layouts don't scroll again, then scrolls down six hours, e.g.
        // 360 px when hourHeight is 60.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        scrollView.scrollTo(scrollView.getScrollX(), calendar.hourHeight*6);
                    }
                });

        // A null color resource id leaves the week-sum header's background as inflated.
        Integer backgroundColor = AppTheme.getCurrent(getContext()).getBackgroundColor();
        if (backgroundColor != null)
            weekSumHeader.setBackgroundColor(getResources().getColor(backgroundColor));

        // refresh writes into every bound view, so it has to run after all the lookups above.
        refresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the fragment is detached, since refresh reads resources through the
        // fragment.
        if (isAdded())
            refresh();
    }

}
