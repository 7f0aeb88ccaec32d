package com.dravavik.commons.calendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

/**
 * The model of one calendar page: numDays days from the start date, the events grouped by source
 * event, and the summed duration. The twelveHourClock flag carries the page's sundayStart setting.
 */
public class MonthData {
	private final LocalDateTime startDate;
	private final int numDays;
	private final List<EventGroup> events = new ArrayList<EventGroup>();
	private final List<CalendarDay> days = new ArrayList<CalendarDay>();
	/**
	 * Starts at zero, so a page with no events reports a zero total rather than null.
	 */
	private Duration duration = Duration.ZERO;
	private boolean twelveHourClock;
	public boolean containsToday;

	public MonthData(LocalDateTime startDate, int numDays) {
		this.startDate = startDate;
		this.numDays = numDays;
	}

	public LocalDateTime getStartDate() {
		return startDate;
	}

	public int getNumDays() {
		return numDays;
	}

	/**
	 * Returns the field itself, so callers fill the list in place.
	 */
	public List<EventGroup> getEvents() {
		return events;
	}

	public List<CalendarDay> getDays() {
		return days;
	}

	/**
	 * Keyed by day of month alone, so if days spans two months a later day with the same number
	 * replaces the earlier one. A new map is built on each call.
	 */
	public Map<Integer, CalendarDay> getDaysByDayOfMonth() {
		Map<Integer, CalendarDay> result = new HashMap<Integer, CalendarDay>();
		for (CalendarDay day : days) {
			result.put(day.date.getDayOfMonth(), day);
		}
		return result;
	}

	public Duration getDuration() {
		return duration;
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	public boolean isTwelveHourClock() {
		return twelveHourClock;
	}

	public void setTwelveHourClock(boolean twelveHourClock) {
		this.twelveHourClock = twelveHourClock;
	}
}
