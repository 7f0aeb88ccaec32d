package com.dravavik.commons.calendar;

import org.joda.time.LocalDateTime;

/**
 * The day CalendarFragment.buildSchedule fills; MonthData.getDays() hands it out as CalendarDay.
 */
public class DayData extends CalendarDay {

	/**
	 * Adds no state or behaviour to CalendarDay.
	 */
	public DayData(LocalDateTime date) {
		super(date);
	}
}
