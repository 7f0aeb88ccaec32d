/*
 * Draws the hands of a clock face for a Joda Period onto a canvas: an optional face bitmap at the
 * top left, then hour and minute hands, the second hand when showSecondHand is set, and a center
 * circle on top. All sizes derive from the width passed to draw. Each hand is a filled four-point
 * polygon built by drawHand in the shared handPath, with corners rounded by the paint's
 * CornerPathEffect.
 */
package com.dravavik.commons.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;

import com.dravavik.commons.AppResources;

import org.joda.time.Period;

public class StopwatchRenderer {
    float centerRadius;

    public Paint handPaint;
    public Paint centerPaint;
    private Bitmap faceBitmap;
    public int faceColor;
    public int transparentColor;
    private float density;
    Path handPath = new Path();
    Context context;
    public boolean showSecondHand = true;
    private final Paint rimPaint;
    private Paint sparePaint;
    public StopwatchRenderer(Context context) {
        this.context = context;
        faceColor = context.getResources().getColor(AppResources.ColorResources.black);
        transparentColor = context.getResources().getColor(AppResources.ColorResources.transparentColor);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        handPaint = new Paint();
        handPaint.setColor(faceColor);
        handPaint.setAntiAlias(true);
        handPaint.setStyle(Paint.Style.FILL);
        handPaint.setDither(true);
        handPaint.setStrokeJoin(Paint.Join.ROUND);
        handPaint.setStrokeCap(Paint.Cap.ROUND);
        // Corners are rounded with a radius of 5 density-independent pixels, scaled by the display
        // density.
        handPaint.setPathEffect(new CornerPathEffect(5f * density));
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(transparentColor);

        rimPaint = new Paint();
        rimPaint.setAntiAlias(true);
        rimPaint.setColor(transparentColor);
        rimPaint.setStyle(Paint.Style.STROKE);
        sparePaint = new Paint();
    }

    private void drawHand(Canvas canvas, float side, float xc, float yc, float angle, Paint paint, float lengthDelta, float width){

        //Find the endpoint of the line
        float lengthAdjusted = side - (side/lengthDelta);
        float x = (float) (xc + lengthAdjusted * Math.cos(angle));
        float y = (float) (yc + lengthAdjusted * Math.sin(angle));

        //Compute the triangle's vertices
        double length = Math.sqrt((xc - x) * (xc - x) + (yc - y) * (yc - y));

        // (y - yc, xc - x) divided by length is a unit vector perpendicular to the hand, so points
        // 1 and 2 sit width to one side of the base and tip, and points 3 and 4 the same distance
        // to the other side.
        float x1 = (float) (xc + width * (y - yc) / length);
        float y1 = (float) (yc + width * (xc - x) / length);

        float x2 = (float) (x + width * (y - yc) / length);
        float y2 = (float) (y + width * (xc - x) / length);

        float negativeWidth = -1 * width;
        float x3 = (float) (xc + negativeWidth * (y - yc) / length);
        float y3 = (float) (yc + negativeWidth * (xc - x) / length);

        float x4 = (float) (x + negativeWidth * (y - yc) / length);
        float y4 = (float) (y + negativeWidth * (xc - x) / length);

        //Draw the triangle
        handPath.reset();
        // The two base corners are pushed back past the center by a fifth of the hand's length, so
        // each hand has a short tail behind the pivot.
        handPath.moveTo(x1 - (x2 - x1)*.2f, y1 - (y2 - y1)*.2f);
        handPath.lineTo(x2, y2);
        handPath.lineTo(x4, y4);
        handPath.lineTo(x3 - (x4 - x3)*.2f, y3 - (y4 - y3)*.2f);
        handPath.close();
        canvas.drawPath(handPath, paint);

    }

    public void draw(Canvas canvas, int screenWidth, int screenHeight,  Period time) {


        if (screenWidth == 0) {
            return;
        }

        try{
            int availableWidth = screenWidth;
            int availableHeight = screenHeight;

            int x = 0;
            int y = 0;

            if (faceBitmap != null){
                canvas.drawBitmap(faceBitmap, x, y, null);
            }

            // Draw the hands.
            float handSize = (availableWidth / 2.5f);

            // Integer division happens before the float conversion: a width of 250 gives 2, and
            // any width under 100 gives 0, which is raised to 1.
            float origWidth = availableWidth / 100;
            if (origWidth <1){
                origWidth = 1;
            }
            handPaint.setStrokeWidth(origWidth);
            centerRadius = (origWidth * 2);

            int cx = availableWidth / 2;//<--------------- center x
            // The pivot sits five base widths below the vertical middle.
            float cy = availableHeight / 2 + (5 * origWidth);//<--------- center y

            // Angles run clockwise from 12 o'clock: each hour is 30 degrees and each minute or
            // second 6, minus 90 because angle 0 points right and canvas y grows downward. Only
            // whole hours count, so 1 h 50 min puts the hour hand on 1; 13 hours gives 300
            // degrees, the same direction as 1 hour at -60.
            final float hoursAngle = 30 * time.getHours() - 90;
            final float minutesAngle = 6 * time.getMinutes() - 90;
            final float secondsAngle = (float) ((6 * time.getSeconds() - 90) * Math.PI / 180);
            final float hoursPathLength = 2.4f;
            final float minutesPathLength = 3f;
            final float secondsPathLength = 3.6f;
            final float hoursStrokeWidth = (origWidth * 2);
            final float minuteStrokeWidth = (origWidth * 1.5f);
            final float secondsStrokeWidth = (origWidth);
            drawHand(canvas, handSize, cx, cy, (float) (hoursAngle * Math.PI / 180), handPaint, hoursPathLength, hoursStrokeWidth);//<---- draw the hour hand
            drawHand(canvas, handSize , cx, cy, (float) (minutesAngle * Math.PI / 180),  handPaint, minutesPathLength, minuteStrokeWidth);
            if (showSecondHand) {
                drawHand(canvas, handSize, cx, cy, secondsAngle, handPaint, secondsPathLength, secondsStrokeWidth);
            }

            canvas.drawCircle(cx, cy, centerRadius, centerPaint);
        }
        catch (Exception ex){

        }

    }
}
