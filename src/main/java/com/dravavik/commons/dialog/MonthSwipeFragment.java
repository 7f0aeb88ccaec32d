/*
 * Shows one month page of a swipeable calendar, filled from the host activity. onCreateView takes
 * the activity as both AgendaProvider for data and EventListener for callbacks, binds the month
 * grid and week header, and registers itself as the grid's touch callback. refresh runs on every
 * resume while the fragment is attached. It loads the month's events, builds a MonthData schedule
 * and pushes days, week start and total-effort text into the views. Day selection and refresh
 * requests from the grid go on to the activity, and the other grid events are ignored.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.calendar.AgendaEvent;
import com.dravavik.commons.calendar.Month;
import com.dravavik.commons.calendar.MonthWeekHeader;
import com.dravavik.commons.calendar.AgendaProvider;
import com.dravavik.commons.calendar.EventListener;
import com.dravavik.commons.calendar.MonthData;
import com.dravavik.commons.util.DateFormats;

import java.util.List;

import org.joda.time.LocalDateTime;

public class MonthSwipeFragment extends CalendarFragment implements EventListener {

	private AgendaProvider dataSource;
	private EventListener callback;
	private Month monthCalendar;
	private MonthWeekHeader weekHeader;
	private LinearLayout scrollView;

	@Override
	public void refresh() {
		// dataSource is set in onCreateView, so a refresh before the view exists does nothing.
		if (dataSource != null) {
			// Number of days in the start date's month, for example 31 for a 31-day month, so one
			// call fetches the whole month.
			int numDays = getStartDate().dayOfMonth().getMaximumValue();
			List<AgendaEvent> events = dataSource.getCalendarEvents(getStartDate(), numDays);
			MonthData schedule = buildSchedule(events, numDays, getStartDate());
			schedule.setTwelveHourClock(sundayStart);
			monthCalendar.setMonth(schedule.getDaysByDayOfMonth(), getStartDate(), sundayStart);
			weekHeader.setWeekStart(getStartDate(), sundayStart);

			String durationTitle = getResources().getString(AppResources.StringResources.calendar_view_total_effort);
			String durationText = DateFormats.getDurationFormatter().print(schedule.getDuration().toPeriod());

			statusLineTop.setText(buildTitle(numDays));
			statusLineBottomText.setText(durationTitle + " " + durationText + " ");
			// Stores the same total duration shown in the bottom status line into the inherited
			// period field.
			period = schedule.getDuration().toPeriod();

			int weeks = 0;
			for (AgendaEvent event : events) {
				weeks += event.status;
			}
			displayWeeks = weeks;
		}
	}

	@Override
	public void onDateChanged(LocalDateTime date) {

	}

	@Override
	public void onEventTouched(Long id) {

	}

	@Override
	public void onDaySelected(LocalDateTime day) {
		callback.onDaySelected(day);
	}

	@Override
	public void onRecordSelected(Long id) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must implement both AgendaProvider and EventListener, or these casts
		// throw ClassCastException.
		dataSource = (AgendaProvider) getActivity();
		callback = (EventListener) getActivity();
		final View v = inflater.inflate(AppResources.Layouts.calendar_month_swipe_item, container, false);
		bindViews(v);
		monthCalendar = (Month) v.findViewById(AppResources.Ids.monthCalendar);
		weekHeader = (MonthWeekHeader) v.findViewById(AppResources.Ids.monthHeader);
		scrollView = (LinearLayout) v.findViewById(AppResources.Ids.svMonthView);
		monthCalendar.setTouchCallback(this);

		return v;

	}

	@Override
	public void onRefreshRequested() {
		callback.onRefreshRequested();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isAdded guards refresh, which calls getResources and so needs the fragment attached to
		// an activity.
		if (isAdded()) {
			refresh();
		}
	}
}
