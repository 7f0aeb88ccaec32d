/*
 * Draws each slice as a vertical bar, left to right, reading its value as a percentage of the view
 * height and centring a two-decimal percentage label inside the bar when it fits. The bar geometry
 * comes from the width and height ChartView records in onMeasure, and the bars are painted after
 * the superclass's own drawing.
 */
package com.dravavik.commons.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dravavik.commons.theme.AppTheme;

public class BarChart extends ChartView {
	private Paint borderPaint;
	private Paint textPaint;
	RectF barRect = new RectF();
	Rect labelBounds = new Rect();

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		borderPaint = new Paint();
		borderPaint.setColor(this.getResources().getColor(
				AppTheme.getCurrent(getContext()).getTextColor()));
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);
		textPaint = new Paint();
		textPaint.setColor(this.getResources().getColor(
				AppTheme.getCurrent(getContext()).getTextColor()));
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void drawBars(Canvas canvas) {
		if (slices.slices.size() == 0) {
			return;
		}
		float left = 0;
		// Integer division: a width of 100 with 3 slices gives 33-pixel bars and leaves 1 pixel
		// unused on the right.
		float barWidth = (width / slices.slices.size());
		for (Slice slice : slices.slices) {

			double theValue = slice.getValue();

			// A value of 25 in a 200-pixel-tall view gives a 50-pixel bar whose top is at y 150.
			float barHeight = (float) (theValue / 100 * height);
			fillPaint.setColor(slice.getColor());
			barRect.set(left, height - barHeight, left + barWidth, height);
			canvas.drawRect(barRect, fillPaint);
			canvas.drawRect(barRect, borderPaint);
			String label = String.format("%.2f", theValue) + "%";
			textPaint.setTextSize(textHeight);
			int charsFit = textPaint
					.breakText(label, true, barRect.width(), null);
			boolean draw = true;
			// shrink the text in steps of 5 until it fits, giving up after 5 tries
			if (charsFit < 6) {
				draw = false;
				int trialSize = textHeight - 5;
				int attempts = 0;
				while (charsFit < 6 && attempts != 5) {
					textPaint.setTextSize(trialSize);
					charsFit = textPaint.breakText(label, true, barRect.width() - 20,
							null);
					trialSize = trialSize - 5;
					attempts++;
				}
				// The label is drawn when one of the sizes fits, the fifth included.
				if (charsFit >= 6) {
					draw = true;

				}
			}
			if (draw) {
				textPaint.getTextBounds(label, 0, label.length(), labelBounds);
				// A label taller than its bar is skipped. Otherwise it is centred horizontally,
				// with its baseline half a label height below the bar's middle.
				if (barRect.height() > labelBounds.height()) {
					canvas.drawText(label,
							barRect.left + (barRect.width() - labelBounds.width()) /2,
							barRect.bottom - (barRect.height()/2 - (labelBounds.height() / 2)) , textPaint);
				}
			}
			left = left + barWidth;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBars(canvas);

	}
}
