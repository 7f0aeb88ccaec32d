package com.dravavik.commons.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.AppPreferences;

public class CalendarHeaderView extends View{
    public int textSize = 25;
    protected int textWidth;
    protected int textHeight = 40;
    protected Paint paint;
    protected float  density;
    public HourLayout hourLayout;
    public CalendarHeaderView(Context context) {
        super(context);
        init();
    }

    public CalendarHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        density = metrics.density;

// In the layout editor there are no real preferences, so a fixed HourLayout is used to keep the
// preview rendering.
if (isInEditMode()){
    hourLayout = new HourLayout(50, 12, 0, AppPreferences.HourHeight.Medium);
}
else{
    hourLayout = AppPreferences.getHourLayout(getContext());
}
// The header text size is taken from hourLayout.textSize, so it follows the hour layout preference rather
// than the initial value of 25.
textSize = hourLayout.textSize;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);

        if (isInEditMode()){
            paint.setColor(Color.RED);
        }
        else{
            int textColorId = AppTheme.getCurrent(getContext()).getTextColor();
           int textColor = r.getColor(textColorId);
            paint.setColor(textColor);
        }


        // Figure out text width
        textWidth = (int) paint.measureText("CW: 52");
        // Width of the widest expected label plus 5 pixels of padding, so a "CW: 52" label fits
        // without clipping.
        textWidth += 5;

        // Figure out text height
        Rect bounds = new Rect();
        // Only the first character is measured, so the height is the bounds of a single glyph at
        // the current text size.
        paint.getTextBounds("asfd", 0, 1, bounds);
        double height = bounds.height();
        height *= 1.5;



        // Provides little seperation between rows in the grid
       textHeight = (int) (bounds.height() + height);
    }
}
