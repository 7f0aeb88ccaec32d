/*
 * Draws one month as a grid of seven columns with as many rows as the month needs, and turns taps
 * into day selections. setMonth must be called first: it stores the day data keyed by day of
 * month, the first day at midnight and the column of day one. Until then, onDraw and taps do
 * nothing. onTouchEvent records where each touch went down, and the click listener later maps that
 * point back to a date through getDayAt, which undoes the row and column arithmetic onDraw uses to
 * place cells.
 */
package com.dravavik.commons.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.DateFormats;

import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Month grid with seven columns starting on Sunday or Monday. Each day cell shows its number, a
 * colored bar per event and the day's total; a tap on a day reports it as selected.
 */
public class Month extends CalendarHeaderView {
	private Map<Integer, CalendarDay> days = null;
	private LocalDateTime firstDay;
	private int firstColumn;
	private int rows;
	private EventListener touchCallback;
	private Paint todayPaint;
	private Paint gridPaint;
	private Paint eventPaint;
	/**
	 * An OnClickListener receives no coordinates, so the point of the last ACTION_DOWN is kept
	 * here for the click handler.
	 */
	private Float touchX = null;
	private Float touchY = null;

	public Month(Context context) {
		super(context);
		initPaints();
	}

	public Month(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		todayPaint = new Paint();
		todayPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getQuaternaryColor()));
		// the page's ground is white in every theme, so day numbers and totals take the highlight colour
		paint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getHighlightColor()));
		gridPaint = new Paint();
		gridPaint.setColor(Color.GRAY);
		eventPaint = new Paint();
		eventPaint.setAntiAlias(true);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (days != null && touchX != null) {
					LocalDateTime day = getDayAt(touchX, touchY);
					if (day != null) {
						// setTouchCallback must have been called before a tap lands on a day.
						touchCallback.onDaySelected(day);
					}
				}
			}
		});
	}

	/**
	 * days maps the day of month to its data; monthStart is the first day of the month.
	 */
	public void setMonth(Map<Integer, CalendarDay> days, LocalDateTime monthStart, boolean sundayStart) {
		this.days = days;
		// Moving to midnight on day one makes every firstDay.plusDays result compare equal to
		// today's midnight in onDraw.
		this.firstDay = monthStart.withDayOfMonth(1).withTime(0, 0, 0, 0);
		// Joda numbers Monday 1 to Sunday 7.
		firstColumn = sundayStart ? firstDay.getDayOfWeek() % 7 : firstDay.getDayOfWeek() - 1;
		// For example, a 31-day month starting on Saturday, with a Monday start, has firstColumn 6
		// - 1 = 5, so rows is (5 + 31 + 6) / 7 = 6. A 28-day month starting on Monday has (0 + 28
		// + 6) / 7 = 4 rows.
		rows = (firstColumn + firstDay.dayOfMonth().getMaximumValue() + 6) / 7;
		invalidate();
	}

	public void setTouchCallback(EventListener callback) {
		this.touchCallback = callback;
	}

	private LocalDateTime getDayAt(float x, float y) {
		// The index is row * 7 + column minus the leading blanks. For example, in a 700x600 view
		// with 6 rows, a tap at (250, 130) is row 1, column 2, so 9 - 5 = 4, the fifth day. Taps
		// on the blank cells before or after the month fall outside the range and give null.
		int index = (int) (y / ((float) getHeight() / rows)) * 7 + (int) (x / (getWidth() / 7f)) - firstColumn;
		if (index < 0 || index >= firstDay.dayOfMonth().getMaximumValue()) {
			return null;
		}
		return firstDay.plusDays(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		}
		// Returning super's result keeps the normal click handling, which fires the listener
		// above.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (days != null) {
			float cellWidth = getWidth() / 7f;
			float cellHeight = (float) getHeight() / rows;
			float barHeight = 4 * density;
			LocalDateTime today = LocalDateTime.now().withTime(0, 0, 0, 0);

			for (int d = 1; d <= firstDay.dayOfMonth().getMaximumValue(); d++) {
				int cell = firstColumn + d - 1;
				float left = (cell % 7) * cellWidth;
				float top = (cell / 7) * cellHeight;
				if (firstDay.plusDays(d - 1).equals(today)) {
					canvas.drawRect(left, top, left + cellWidth, top + cellHeight, todayPaint);
				}
				canvas.drawText(String.valueOf(d), left + 3 * density, top + paint.getTextSize(), paint);

				CalendarDay day = days.get(d);
				if (day != null) {
					// Bars are stacked below the day number, each 4dp high with a 2px gap. They
					// stop before reaching the total's text row, and events that do not fit are
					// simply not drawn.
					float barTop = top + textHeight;
					for (AgendaEvent event : day.events) {
						if (barTop + barHeight > top + cellHeight - textHeight) {
							break;
						}
						eventPaint.setColor(event.getColor());
						canvas.drawRect(left + 2, barTop, left + cellWidth - 2, barTop + barHeight, eventPaint);
						barTop += barHeight + 2;
					}
					if (day.totalDuration.getMillis() > 0) {
						String total = DateFormats.getDurationFormatter().print(day.totalDuration.toPeriod());
						canvas.drawText(total, left + 3 * density, top + cellHeight - 3 * density, paint);
					}
				}
			}

			// The grid lines are drawn after the cells, so they stay visible over today's fill.
			for (int r = 1; r < rows; r++) {
				canvas.drawLine(0, r * cellHeight, getWidth(), r * cellHeight, gridPaint);
			}
			for (int c = 1; c < 7; c++) {
				canvas.drawLine(c * cellWidth, 0, c * cellWidth, getHeight(), gridPaint);
			}
		}
	}
}
