/*
 * Draws the labels in a column in the theme's highlight colour at 12 sp, spaced evenly from the
 * bottom edge upwards. setLabels remeasures and redraws, since the width follows the widest label.
 * The first label sits on the bottom edge. An empty list gives a view only 10 px wide with nothing
 * drawn.
 */
package com.dravavik.commons.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravavik.commons.theme.AppTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed axis beside a SpeedChart: label i sits on the line of band i, counted from the bottom.
 */
public class SpeedHeader extends View {
    private List<String> labels = new ArrayList<String>();
    private Paint paint = new Paint();

    public SpeedHeader(Context context) {
        super(context);
        initPaint();
    }

    public SpeedHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getHighlightColor()));
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (String label : labels) {
            width = Math.max(width, paint.measureText(label));
        }
        // The extra 10 px gives the 5 px left inset used in onDraw and the same on the right.
        // resolveSize keeps the result within what the parent allows.
        setMeasuredDimension(resolveSize((int) width + 10, widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < labels.size(); i++) {
            // Label i sits on y = height - i * height / size. With a height of 300 and 3 labels
            // that is 300, 200 and 100. Subtracting the descent keeps descenders above the line.
            canvas.drawText(labels.get(i), 5, getHeight() - i * getHeight() / (float) labels.size() - paint.descent(), paint);
        }
    }
}
