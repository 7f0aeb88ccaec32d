package com.dravavik.commons.calendar;

import com.dravavik.commons.util.AppPreferences;

/**
 * Sizes of the calendar cells in pixels: the height of one hour row, and in row the text size of
 * the headers. The column and the size step are not read by any view.
 */
public class CellPosition {
	public int hourHeight;
	public int row;

	public CellPosition(float hourHeight, float row, int column, AppPreferences.HourHeight size) {
		this.hourHeight = (int) hourHeight;
		this.row = (int) row;
	}
}
