/*
 * Base view for the charts: it holds the slice list, the shared paints and the measured size that
 * subclasses draw into. setSlices sorts the list by descending value and requests a redraw, so
 * after it the subclasses draw the largest slice first.
 */
package com.dravavik.commons.stats;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravavik.commons.calendar.CalendarHeaderView;
import com.dravavik.commons.theme.AppTheme;

public class ChartView extends CalendarHeaderView {
	protected SliceList slices;
	protected int defaultColor;
	protected int width;
	protected int height;

	protected Paint overlayPaint = new Paint();
	protected Paint fillPaint;
	protected Paint labelPaint;
	protected Rect textBounds = new Rect();
	public boolean showLabels = false;

	public ChartView(Context context) {
		super(context);
		// Each constructor starts with an empty list, so drawing before setSlices finds no slices
		// rather than null.
		slices = new SliceList();
		initPaints();
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slices = new SliceList();
		initPaints();
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		slices = new SliceList();
		initPaints();
	}

	private void initPaints() {
		defaultColor = this.getResources().getColor(
				android.R.color.darker_gray);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		
		labelPaint = new Paint();
		labelPaint.setColor(this.getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
		labelPaint.setTextSize(textSize);
		labelPaint.setAntiAlias(true);
		paint.setColor(this.getResources().getColor(AppTheme.getCurrent(getContext()).getTextColor()));
	}

	public void setSlices(SliceList slices) {
		this.slices = slices;
		// The given list itself is stored and sorted in place, so the caller's SliceList is
		// reordered too.
		this.slices.sortByValue();
		this.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		// The spec size is taken as is, whatever its mode, so the chart fills exactly the space
		// offered.
		width = widthSize;
		height = heightSize;
		setMeasuredDimension(width, height);
	}
}
