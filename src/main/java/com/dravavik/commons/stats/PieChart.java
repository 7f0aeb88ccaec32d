/*
 * Draws the slices as a ring. Wedges start at 0 degrees and follow one another clockwise, each
 * sized as its value's percentage of 360, so a value of 25 gives 90 degrees. A translucent inner
 * circle and a smaller solid one then cover the centre. The width-and-height constructor sets
 * size, density and text sizes directly instead of relying on measurement.
 */
package com.dravavik.commons.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dravavik.commons.theme.AppTheme;

public class PieChart extends ChartView {
	private Paint borderPaint;
	private Paint holePaint;
	final RectF arcBounds = new RectF();
	public boolean fixedLabelOffset = false;

	public PieChart(Context context, int width, int height) {
		super(context);
		initPaints();
		fixedLabelOffset = true;
		this.width = width;
		this.height = height;
		this.density = 1.0f;
		paint.setTextSize(16);
		labelPaint.setTextSize(12);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setAntiAlias(true);

		Rect testRect = new Rect();
		paint.getTextBounds("asfd", 0, 1, testRect);
		// Only the first character's bounds are measured; a 12-pixel height gives textHeight 12 +
		// 18 = 30.
		textHeight = (int) (testRect.height() + testRect.height() * 1.5);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		borderPaint = new Paint();
		borderPaint.setColor(this.getResources().getColor(
				AppTheme.getCurrent(getContext()).getDisabledColor()));
		borderPaint.setAntiAlias(true);
		holePaint = new Paint();
		holePaint.setColor(this.getResources().getColor(
				AppTheme.getCurrent(getContext()).getTextColor()));
		holePaint.setAlpha(100);
		holePaint.setAntiAlias(true);
	}

	private void drawLabel(RectF oval, float angle, float sweep, Canvas canvas,
			String label, int i) {

		Path arcPath = new Path();
		arcPath.addArc(oval, angle, sweep);
		if (fixedLabelOffset) {
			canvas.drawTextOnPath(label, arcPath, 5f, 15f, paint);
		} else {
			canvas.drawTextOnPath(label, arcPath, 2 * density, 15 * density, paint);
		}

	}

	public void drawPie(Canvas canvas) {
		int cx = width / 2;
		int cy = height / 2;
		// A 300×200 view gives a centre of (150, 100) and a radius of 100, so the pie fits the
		// shorter side.
		int r = Math.min(width, height) / 2;

		arcBounds.set(cx - r, cy - r, cx + r, cy + r);
		float start = 0;
		int offset = 0;
		for (Slice slice : slices.slices) {
			double theValue = slice.getValue();
			float arc = (float) (theValue / 100 * 360);
			fillPaint.setColor(slice.getColor());
			canvas.drawArc(arcBounds, start, arc, true, fillPaint);
			// Wedges over 35 degrees (above about 9.72%) get two decimals, and those over 20
			// degrees (about 5.56%) get a truncated whole number; for example, 8.0 gives 28.8
			// degrees and "8%". Narrower wedges get no label.
			if (arc > 35) {
				String label = String.format("%.2f", theValue) + "%";
				drawLabel(arcBounds, start, arc, canvas, label, offset);
			} else if (arc > 20) {
				String label = Integer.valueOf((int) theValue).toString() + "%";
				drawLabel(arcBounds, start, arc, canvas, label, offset);
			}
			start += arc;
		}
		// borderPaint keeps the default fill style, so the second circle is solid, leaving a
		// translucent band between 33% and 40% of the radius.
		canvas.drawCircle(cx, cy, r * 0.40f, holePaint);
		canvas.drawCircle(cx, cy, r * 0.33f, borderPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPie(canvas);
	}
}
