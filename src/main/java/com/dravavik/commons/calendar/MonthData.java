package com.dravavik.commons.calendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

/**
 * The model of one calendar page: numDays days from the start date, the events grouped by source
 * event, and the summed duration. The loaded flag carries the page's sundayStart setting.
 */
public class MonthData {
	private final LocalDateTime date;
	private final int limit;
	private final List<EventGroup> events = new ArrayList<EventGroup>();
	private final List<CalendarDay> days = new ArrayList<CalendarDay>();
	private Duration duration = Duration.ZERO;
	private boolean loaded;
	public boolean visible;

	public MonthData(LocalDateTime startDate, int numDays) {
		this.date = startDate;
		this.limit = numDays;
	}

	public LocalDateTime getDate() {
		return date;
	}

	public int getLimit() {
		return limit;
	}

	public List<EventGroup> getEvents() {
		return events;
	}

	public List<CalendarDay> getDays() {
		return days;
	}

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

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
