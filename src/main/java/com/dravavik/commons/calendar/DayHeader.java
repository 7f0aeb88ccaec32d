/*
 * Draws a one-row header for the calendar grid: a cell as wide as the hour-label column holding
 * the week label, then one cell per day holding a date label. setWeek must run first, because it
 * builds the per-day label arrays and weekend indices that onDraw reads, and nothing is drawn
 * while dayNumbers is null. onMeasure records the width that onDraw splits into day cells and
 * fixes the height at textHeight. Today's cell takes precedence over weekend coloring, and each
 * label is the longest of three forms that fits its cell.
 */
package com.dravavik.commons.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dravavik.commons.R;
import com.dravavik.commons.theme.AppTheme;

import org.joda.time.LocalDateTime;

public class DayHeader extends CalendarHeaderView {	
	
	private int width;
	private int dayCount = 5;
	private Paint todayPaint;
	private Paint todayTextPaint;
	private Paint weekendPaint;
	private Paint weekendTextPaint;	
	private Paint normalCellPaint;
		
	private Paint boldTextPaint;
	float dayWidth;
	RectF headerRect = new RectF();
	RectF dayRect =  new RectF();
	LocalDateTime today;
	LocalDateTime firstDay;
	String weekLabel = "";
	String widestText = "asdfasdfasdfasdfasdfasdf";
	String[] dayNumbers = null;
	String[] shortDayLabels = null;
	String[] fullDayLabels = null;
	final int weekendStartIndex = 6;
	/**
	 * Length of the longest full label seen so far, starting at 7. setWeek only ever raises it,
	 * across all calls.
	 */
	int fullLabelLength = 7;
	
	public DayHeader(Context context) {
		super(context);
		
		initPaints();
	}
	
	public DayHeader(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}
	
	public DayHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
			
		initPaints();
	}
	
	/**
	 * Column indices, counted from firstDay, that are shaded as weekend. setWeek sets them from
	 * startWeekWithSunday.
	 */
	int saturdayIndex = 5;
	int sundayIndex = 6;
	
	protected void initPaints() {
		paint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getTextColor()));
		
		boldTextPaint = new Paint();
		boldTextPaint.setTextSize(textSize);
		boldTextPaint.setFakeBoldText(true);
		
		todayTextPaint = new Paint();
		todayTextPaint.setTextSize(textSize);
		todayTextPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getSelectionColor()));
		todayTextPaint.setAntiAlias(true);
		
		normalCellPaint = new Paint();
		normalCellPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
		normalCellPaint.setAntiAlias(true);
		
		todayPaint = new Paint();
		todayPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getHintColor()));
		todayPaint.setAntiAlias(true);
		
		weekendPaint = new Paint();
		weekendPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getSecondaryColor()));
		
		weekendTextPaint = new Paint();
		weekendTextPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getIconColor()));
		weekendTextPaint.setTextSize(paint.getTextSize());
		weekendTextPaint.setAntiAlias(true);
	}

	/**
	 * Builds three label forms per day from date: the day of month alone, the first two letters of
	 * the day name with the date, and the full day name with the date. For a Monday the 14th these
	 * are 14, Mo, 14 and Monday, 14. The week label is the calendarweek string resource followed
	 * by the ISO week-of-weekyear number.
	 */
	public void setWeek(LocalDateTime date, int daysInWeek, boolean startWeekWithSunday) {
		
		if (startWeekWithSunday) {
			saturdayIndex = 6;
			sundayIndex = 0;
		} else {
			saturdayIndex = 5;
			sundayIndex = 6;
		}
		
		this.dayCount = daysInWeek;
		this.firstDay = date;
		weekLabel = getResources().getString(R.string.calendarweek) + date.getWeekOfWeekyear();
		dayNumbers = new String[dayCount];
		shortDayLabels = new String[dayCount];
		fullDayLabels = new String[dayCount];
		// today is refreshed here, so the highlight follows the date of the last setWeek call.
		today = new LocalDateTime();
		
		for (int i = 0; i < dayCount; i++) {
			
			LocalDateTime day = firstDay.plusDays(i);			
			Integer dateNumber = day.getDayOfMonth();
			
			dayNumbers[i] = dateNumber.toString();
			
			StringBuilder label = new StringBuilder();
			if (day.dayOfWeek().getAsText().length() > 2) {
				label.append(day.dayOfWeek().getAsText().substring(0, 2));
				label.append(", ");
			}
			
			label.append(dateNumber);
			
			shortDayLabels[i] = label.toString();	
		
			String dow = day.dayOfWeek().getAsText();
			String daynum = String.valueOf(dateNumber);
			
			fullDayLabels[i] = dow + ", " + daynum;	
			if (fullDayLabels[i].length() > fullLabelLength) {
				fullLabelLength = fullDayLabels[i].length();
			}
		}
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (dayNumbers != null) {
			
			// Day cells split the width to the right of the week-label cell equally.
			dayWidth = (float)(width - textWidth) / dayCount;		
			
			// Centers text vertically: the baseline sits half the spare height above the cell
			// bottom.
			float yOffset = (textHeight - paint.getTextSize()) / 2;
			float xOffset = textWidth;
			float textBottom = textHeight - yOffset;
			
			headerRect.set(-15, 0, textWidth, textHeight);
			canvas.drawRect(headerRect, normalCellPaint);
			canvas.drawText(weekLabel, 3, textBottom, paint);
			
			LocalDateTime currentDay = firstDay.plusDays(0);
			
			for (int i = 0; i < dayCount; i++) {								
						
				Paint cellPaint;
				Paint textPaint;
				
				// Today matches on the whole date. Today is not highlighted in single-day mode.
				if (currentDay.plusDays(i).toLocalDate().equals(today.toLocalDate()) && dayCount != 1) {
					cellPaint = todayPaint;
					textPaint = todayTextPaint;
				} else if (i == saturdayIndex || (i == sundayIndex && dayCount == 7)) {
					cellPaint = weekendPaint;
					textPaint = weekendTextPaint;
				} else {
					cellPaint = normalCellPaint;
					textPaint = paint;
				}
								
				dayRect.set(xOffset, 0, xOffset + dayWidth, textHeight);
				canvas.drawRect(dayRect, cellPaint);				
				
				// Counts how many characters of widestText fit in the cell less 4 pixels, and
				// compares that count with label lengths. The full label is used if the count is
				// at least fullLabelLength, the short label if it is at least 6, and the day
				// number otherwise. With 8 fitting and fullLabelLength 10, the short label is
				// used.
				int charsFit = paint.breakText(widestText, true, dayWidth - 4, null);				
				
				String label = "";
				
				if (charsFit >= fullLabelLength) {
					label = fullDayLabels[i];
				} else if (charsFit >= 6) {
					label = shortDayLabels[i];
				} else {
					label = dayNumbers[i];
				}
				
				// The horizontal inset that centers the label in its cell.
				float labelInset = (dayWidth - paint.measureText(label)) / 2;
				canvas.drawText(label, xOffset + labelInset, textBottom, textPaint);
				xOffset += dayWidth;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Width is taken from the spec size in any mode, and height is always textHeight.
		width = 0;
		
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        width = widthSize;

        setMeasuredDimension(width, textHeight);
	}
}
