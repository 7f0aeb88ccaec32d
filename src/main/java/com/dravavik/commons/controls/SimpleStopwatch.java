/*
 * ImageView that measures itself as a square and draws an elapsed Period as clock hands through a
 * StopwatchRenderer; setElapsed stores the value and requests a redraw.
 */
package com.dravavik.commons.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.joda.time.Period;

public class SimpleStopwatch extends ImageView{
    StopwatchRenderer renderer;
    private Period elapsed;
    private int width = 0;
    private int height = 0;
    public SimpleStopwatch(Context context){
        super(context);
        init(context);
    }
    public SimpleStopwatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleStopwatch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context){
        renderer = new StopwatchRenderer(context);
    }

    public void setElapsed(Period elapsed) {
        this.elapsed = elapsed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first measure pass or before setElapsed gives a value.
        if (width!=0 && height != 0 && elapsed != null)
        renderer.draw(canvas, width, height, elapsed.toPeriod());
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        // figure out smallest dimension
        int finalSize = (int) (Math.min(width, height) * .7f);
        height = finalSize;
        width = finalSize;

        setMeasuredDimension(width, height);

    }
}
