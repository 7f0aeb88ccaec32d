/*
 * Draws one row of seven short weekday names, each centred in an equal cell across the full width,
 * on the theme's primary colour. setWeekStart builds the labels and redraws. Until it has been
 * called, onDraw draws only what CalendarHeaderView draws. The row is always textHeight tall.
 */
package com.dravavik.commons.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dravavik.commons.theme.AppTheme;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDateTime;

/**
 * The weekday names above the Month grid, starting on Sunday or Monday.
 */
public class MonthWeekHeader extends CalendarHeaderView {
	private String[] labels = null;

	public MonthWeekHeader(Context context) {
		super(context);
	}

	public MonthWeekHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** White names on the theme's primary colour, as the week page's DayHeader draws its cells. */
	@Override
	protected void init() {
		super.init();
		setBackgroundColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
	}

	public void setWeekStart(LocalDateTime date, boolean sundayStart) {
		// withDayOfWeek stays inside the date's Monday-to-Sunday week, so the Sunday chosen is the
		// one ending that week. Only the names are used, so a Sunday start still yields Sun, Mon …
		// Sat.
		LocalDateTime first = date.withDayOfWeek(sundayStart ? DateTimeConstants.SUNDAY : DateTimeConstants.MONDAY);
		labels = new String[7];
		for (int i = 0; i < 7; i++) {
			labels[i] = first.plusDays(i).dayOfWeek().getAsShortText();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (labels != null) {
			float cellWidth = getWidth() / 7f;
			// Centres the text size vertically in the row: with textHeight 40 and text size 24,
			// the baseline sits at 40 - 8 = 32.
			float textBottom = textHeight - (textHeight - paint.getTextSize()) / 2;
			for (int i = 0; i < 7; i++) {
				// With a width of 700 each cell is 100 wide, so a name 30 wide in cell 2 starts at
				// 200 + 35 = 235.
				canvas.drawText(labels[i], i * cellWidth + (cellWidth - paint.measureText(labels[i])) / 2, textBottom, paint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), textHeight);
	}
}
