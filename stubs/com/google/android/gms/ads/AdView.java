// Stand-in for Play services' banner view (com.google.android.gms.ads.AdView): no ad network here, so once
// an ad is requested it shows a plain grey placeholder banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a banner's height (50 dp), not all the room that wrap_content offers
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(50 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (request != null) {
            canvas.drawColor(Color.LTGRAY);
        }
    }
}
