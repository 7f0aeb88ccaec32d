package com.dravavik.commons.calendar;

import org.joda.time.LocalDateTime;

/**
 * Touch and navigation callbacks of the calendar views. The pages forward them to the hosting
 * activity, and the activity to its CalendarDayController. The callbacks only some of them
 * handle do nothing by default.
 */
public interface EventListener {
	/** A long press on an empty time slot. */
	void onDateChanged(LocalDateTime date);

	/** A tap on an event. */
	void onEventTouched(Long eventId);

	/** A long press on an event. */
	void onRecordSelected(Long eventId);

	/** A request to reload the events. */
	void onRefreshRequested();

	/** A day picked to be shown on its own. */
	default void onDaySelected(LocalDateTime day) {
	}

	/** A day picked for the day menu at the current hour. */
	default void onTimeSelected(LocalDateTime day) {
	}

	/** A finger down on the grid. */
	default void onTouchDown() {
	}
}
