package com.dravavik.commons.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.DateFormats;

import java.util.List;

/**
 * Row of daily totals under the DayHeader: an empty textWidth column, then one cell per day with
 * that day's total duration.
 */
public class WeekSumHeader extends CalendarHeaderView {
	private int dayCount;
	private List<CalendarDay> days;

	public WeekSumHeader(Context context) {
		super(context);
	}

	public WeekSumHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Totals in the theme's highlight colour, as the Month grid draws them, so they show on the white page. */
	@Override
	protected void init() {
		super.init();
		paint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getHighlightColor()));
	}

	public void setTotals(int numDays, List<CalendarDay> days) {
		this.dayCount = numDays;
		// The list is kept by reference, so later changes to it show at the next draw.
		this.days = days;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (days != null) {
			// numDays sets the cell width, e.g. 800 px wide, 100 px textWidth and 7 days give 100
			// px cells.
			float dayWidth = (float) (getWidth() - textWidth) / dayCount;
			float textBottom = textHeight - (textHeight - paint.getTextSize()) / 2;
			// The first cell starts after the empty textWidth column.
			float xOffset = textWidth;
			for (CalendarDay day : days) {
				// Each day's total Duration is printed as a Period with the shared formatter.
				String total = DateFormats.getDurationFormatter().print(day.totalDuration.toPeriod());
				canvas.drawText(total, xOffset + (dayWidth - paint.measureText(total)) / 2, textBottom, paint);
				xOffset += dayWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), textHeight);
	}
}
