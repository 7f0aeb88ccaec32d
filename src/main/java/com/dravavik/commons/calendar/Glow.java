package com.dravavik.commons.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.dravavik.commons.theme.AppTheme;

/**
 * Overlay that shows a short fading circle where the calendar was touched, like the TreeView
 * ripple: the radius grows by 5 and the alpha drops by 9 every 50 ms until the radius passes 50.
 */
public class Glow extends View {
	private PointF center = null;
	private float radius;
	private int alpha;
	private final Paint paint = new Paint();

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// From 15 and 75 the circle grows eight times, to radius 55 and alpha 3, and then
			// clears after about 440 ms; the alpha test matters only if those start values change.
			if (radius > 50 || alpha <= 0) {
				center = null;
			} else {
				radius += 5;
				alpha -= 9;
				postDelayed(step, 50);
			}
			invalidate();
		}
	};

	public Glow(Context context) {
		super(context);
		init();
	}

	public Glow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
	}

	public void startGlow(PointF point) {
		// Cancels a running chain, so a new touch does not step the same fields twice per
		// interval.
		removeCallbacks(step);
		center = point;
		radius = 15;
		alpha = 75;
		invalidate();
		postDelayed(step, 40);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (center != null) {
			paint.setAlpha(alpha);
			canvas.drawCircle(center.x, center.y, radius, paint);
		}
	}
}
