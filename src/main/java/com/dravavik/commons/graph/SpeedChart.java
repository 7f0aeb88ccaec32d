/*
 * Draws barCount evenly spaced guide lines, then a step chart of the speeds in a SpeedChartData.
 * setData asks for a new measure as well as a redraw, because the width depends on the elapsed
 * time. Without data, or with a zero elapsed time, only the guide lines are drawn.
 */
package com.dravavik.commons.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravavik.commons.theme.AppTheme;

/**
 * Draws speed over time: barCount horizontal bands up to the scale maximum, and one bar per point
 * reaching from the previous point's time to its own. Ten dp per minute, at least the given width.
 */
public class SpeedChart extends View {
    public int barCount = 10;
    private SpeedChartData data;
    private Paint barPaint = new Paint();
    private Paint linePaint = new Paint();

    public SpeedChart(Context context) {
        super(context);
        initPaints();
    }

    public SpeedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        barPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
        linePaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getTertiaryColor()));
    }

    public void setData(SpeedChartData data) {
        this.data = data;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (data != null) {
            // Seconds divided by 6 gives 10 dp per minute, in integer division before density. For
            // example, 30 minutes is 1800 / 6 = 300 dp, or 600 px at density 2; a narrower offered
            // width is widened to that.
            width = Math.max(width, (int) (data.elapsed.getStandardSeconds() / 6 * getResources().getDisplayMetrics().density));
        }
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int i = 1; i <= barCount; i++) {
            // Starting at 1 leaves out the bottom edge; line barCount lands at y = 0, the top
            // edge.
            canvas.drawLine(0, height - i * height / (float) barCount, width, height - i * height / (float) barCount, linePaint);
        }
        // This guard keeps the division by elapsed time below from running on zero.
        if (data == null || data.elapsed.getMillis() <= 0) {
            return;
        }
        float left = 0;
        for (SpeedPoint point : data.points) {
            // Each bar ends at its point's share of the elapsed time. A point at 15 of 30 minutes
            // on a 600 px view ends at x = 300, and the next bar starts there.
            float right = point.interval.getMillis() * width / (float) data.elapsed.getMillis();
            // A speed equal to scaleMax reaches the top of the view, and half of it reaches
            // mid-height.
            canvas.drawRect(left, height - point.speed / data.scaleMax * height, right, height, barPaint);
            left = right;
        }
    }
}
