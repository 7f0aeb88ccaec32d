package com.dravavik.commons.listeners;

import java.util.Set;

import org.joda.time.LocalDateTime;

/**
 * The calendar host as CalendarDayController sees it: it goes to a day, names the hidden
 * categories and refreshes its views.
 */
public interface CalendarHost {
	void onDaySelected(LocalDateTime day);

	/**
	 * Ids of the categories the calendar hides.
	 */
	Set<Long> getHiddenCategoryIds();

	void refreshUi();
}
