package com.dravavik.commons.calendar;

import com.dravavik.commons.util.AppPreferences;

/**
 * Sizes of the calendar cells in pixels: the height of one hour row, and the text size of the
 * headers. The column and the size step are not read by any view.
 */
public class HourLayout {
	public int hourHeight;
	public int textSize;

	public HourLayout(float hourHeight, float textSize, int column, AppPreferences.HourHeight size) {
		// The cast truncates: 47.9 px becomes 47.
		this.hourHeight = (int) hourHeight;
		this.textSize = (int) textSize;
	}
}
