package com.dravavik.commons.calendar;

import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * The event source of the calendar pages: the events overlapping days days from start, without
 * the hidden categories.
 */
public interface AgendaProvider {
	/**
	 * The range is days whole days long: 7 from Monday midnight ends at the next Monday midnight.
	 */
	List<AgendaEvent> getCalendarEvents(LocalDateTime start, int days);
}
