package com.dravavik.commons.calendar;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

/**
 * One day of a calendar page: its date at midnight, the event slices on that day and their summed
 * duration.
 */
public class CalendarDay {
	public LocalDateTime date;
	/**
	 * Public and mutable; Month draws one bar per entry, in list order.
	 */
	public List<AgendaEvent> events = new ArrayList<AgendaEvent>();
	/**
	 * Starts at zero; Month prints it only when it is above zero.
	 */
	public Duration totalDuration = Duration.ZERO;

	public CalendarDay(LocalDateTime date) {
		this.date = date;
	}
}
