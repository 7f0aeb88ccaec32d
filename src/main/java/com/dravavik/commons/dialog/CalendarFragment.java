/*
 * Base fragment for calendar pages. It reads the page's start date, day count and display flags
 * from its arguments. buildSchedule turns a flat event list into per-day slices and per-event
 * groups, summing busy time per day and per page. buildTitle formats the month/year header, and
 * bindViews wires and themes the status line. Subclasses implement refresh to redraw.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.calendar.CalendarEvent;
import com.dravavik.commons.calendar.AgendaEvent;
import com.dravavik.commons.calendar.DayData;
import com.dravavik.commons.calendar.EventGroup;
import com.dravavik.commons.calendar.MonthData;
import com.dravavik.commons.theme.AppTheme;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;

public abstract class CalendarFragment extends Fragment {

	protected RelativeLayout statusLine;
	protected TextView statusLineTop;
	protected TextView statusLineBottomText;
	public LocalDateTime startDate;

	protected LocalDateTime getStartDate() {

		return startDate;
	}

	public int numDays;
	public boolean sundayStart;
	protected boolean statusLineBottom = false;
	public int position;
	public Period period;
	public int displayWeeks;

	protected int getNumDays() {

		return numDays;
	}

	/**
	 * Linear scan matching on primary key; returns null when no group exists for the event yet.
	 */
	EventGroup findEntry(AgendaEvent event, List<EventGroup> list) {

		for (EventGroup group : list) {
			if (group.getSource().getPrimaryKey().equals(event.getPrimaryKey())) {
				return group;
			}
		}
		return null;
	}

	/**
	 * For each of numDays days from startDate, each event is tested against the day and clipped to
	 * the part that falls on it. For example, an event from 22:00 one day to 02:00 the next gives
	 * a 22:00:00–23:59:59 slice on the first day (counted as 2 hours with the added second) and a
	 * 00:00–02:00 slice on the second day. Both slices join the same EventGroup.
	 */
	public MonthData buildSchedule(List<AgendaEvent> eventList, int numDays, LocalDateTime startDate) {

		MonthData monthData = new MonthData(startDate, numDays);

		for (int i = 0; i < numDays; i++) {
			DayData dayData = new DayData(startDate.plusDays(i).withTime(0, 0, 0, 0));
			// The page is marked when it contains today.
			if (dayData.date.equals(LocalDateTime.now().withMillisOfDay(0))) {
				monthData.containsToday = true;
			}

			for (AgendaEvent event : eventList) {
				LocalDateTime eventStartDay = event.getStartDate().withTime(0, 0, 0, 0);
				LocalDateTime eventEndDay = event.getEndDate().withTime(0, 0, 0, 0);

				boolean add = false;
				// Marks slices that end at 23:59:59, so one second is added back when summing
				// duration. A full middle day then counts 86,400,000 ms, not 86,399,000.
				boolean plusSecond = false;
				LocalDateTime sliceStart = null;
				LocalDateTime sliceEnd = null;

				if (eventStartDay.compareTo(dayData.date) == 0) {

					// event starts on the same date
					add = true;
					sliceStart = dayData.date.withTime(event.getStartDate().getHourOfDay(),
							event.getStartDate().getMinuteOfHour(), event.getStartDate().getSecondOfMinute(), 0);
					sliceEnd = dayData.date.withTime(23, 59, 59, 0);
					plusSecond = true;
				} else if (eventStartDay.compareTo(dayData.date) < 0 && eventEndDay.compareTo(dayData.date) > 0) {
					// event starts on an earlier date
					add = true;
					sliceStart = dayData.date.withTime(0, 0, 0, 0);
					sliceEnd = dayData.date.withTime(23, 59, 59, 0);
					plusSecond = true;
				} else if (eventEndDay.compareTo(dayData.date) == 0) {
					// event continues from an earlier date to this date
					add = true;
					sliceStart = dayData.date.withTime(0, 0, 0, 0);
					sliceEnd = dayData.date.withTime(event.getEndDate().getHourOfDay(),
							event.getEndDate().getMinuteOfHour(), event.getEndDate().getSecondOfMinute(), 0);
				}

				if (add) {
					// A single-day event overrides the branch result with its exact start and end
					// times and takes no extra second.
					if (eventStartDay.compareTo(eventEndDay) == 0) {
						// both event parts (start/end) occur on the same day
						plusSecond = false;
						sliceStart = dayData.date.withTime(event.getStartDate().getHourOfDay(), event.getStartDate()
								.getMinuteOfHour(), event.getStartDate().getSecondOfMinute(), 0);
						sliceEnd = dayData.date.withTime(event.getEndDate().getHourOfDay(), event.getEndDate()
								.getMinuteOfHour(), event.getEndDate().getSecondOfMinute(), 0);
					}
					EventGroup group = findEntry(event, monthData.getEvents());

					if (group == null) {
						group = new EventGroup(event);
						monthData.getEvents().add(group);
					}

					// The day holds a copy carrying the slice times, so the original event's dates
					// stay untouched for later days.
					AgendaEvent clonedEvent = event.copy();
					clonedEvent.setStartDate(sliceStart);
					clonedEvent.setEndDate(sliceEnd);
					dayData.events.add(clonedEvent);

					// All-day events add slices but no busy time.
					if (!event.allDay)
						dayData.totalDuration = dayData.totalDuration.plus(sliceEnd.toDateTime(DateTimeZone.UTC)
								.getMillis() + (plusSecond ? 1000 : 0)
								- sliceStart.toDateTime(DateTimeZone.UTC).getMillis());

					// The slice number is 1-based within its group, counting up as later days add
					// slices.
					CalendarEvent slice = new CalendarEvent(sliceStart, sliceEnd, group, group.events.size() + 1);

					slice.setTitle(event.getTitle());

					group.events.add(slice);

				}

			}

			monthData.getDays().add(dayData);

			monthData.setDuration(monthData.getDuration().plus(dayData.totalDuration));

		}

		return monthData;
	}

	/**
	 * The parameter only chooses the branch, while the last date comes from getNumDays(). Across a
	 * month boundary the year printed is the last date's. A week running from December into
	 * January therefore shows " December - January" followed by the new year.
	 */
	protected String buildTitle(int numDays) {

		StringBuilder buffer = new StringBuilder();

		buffer.append(" ").append(getStartDate().monthOfYear().getAsText());
		if (numDays > 1) {
			DateTime lastDate = getStartDate().toDateTime(DateTimeZone.UTC).plusDays(getNumDays() - 1);
			if (lastDate.getMonthOfYear() != getStartDate().getMonthOfYear()) {
				buffer.append(" - ").append(lastDate.monthOfYear().getAsText()).append(" ")
						.append(lastDate.year().getAsString());
			} else {
				buffer.append(" ").append(getStartDate().year().getAsString());
			}
		} else
			buffer.append(" ").append(getStartDate().year().getAsString());

		return buffer.toString();
	}

	public abstract void refresh();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The millis are read as UTC and converted to local fields, so the page's wall-clock date
		// does not shift with the device zone.
		startDate = new DateTime(getArguments().getLong("ARG_DATE"), DateTimeZone.UTC).toLocalDateTime();
		numDays = getArguments().getInt("ARG_DAYS");
		sundayStart = getArguments().getBoolean("ARG_SUNDAYSTART");
		statusLineBottom = getArguments().getBoolean("ARG_STATUSLINE_BOTTOM");
		// -1 when no position was passed.
		position = getArguments().getInt("ARG_POSITION", -1);
	}

	/**
	 * Must run before the status line fields are used. The background is themed only when the
	 * theme supplies a color, while both texts always take the highlight color.
	 */
	protected void bindViews(View view) {

		statusLine = (RelativeLayout) view.findViewById(AppResources.Ids.rlStatusline);
		statusLineTop = (TextView) view.findViewById(AppResources.Ids.tvStatusline1);
		statusLineBottomText = (TextView) view.findViewById(AppResources.Ids.tvStatusline2);

		Integer color = AppTheme.getCurrent(getContext()).getBackgroundColor();
		if (color != null)
			statusLine.setBackgroundColor(getResources().getColor(color.intValue()));
		statusLineTop.setTextColor(getResources().getColor(AppTheme.getCurrent(getContext()).getHighlightColor()));
		statusLineBottomText.setTextColor(getResources().getColor(
				AppTheme.getCurrent(getContext()).getHighlightColor()));

	}

}
