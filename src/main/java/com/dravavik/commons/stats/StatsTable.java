/*
 * Builds a legend table with one row per addRow call: a colour tile, the name stretched across the
 * free width, then right-aligned value, percentage and optional latest-day cells. Sizes scale with
 * screen density unless compact is set, which switches to fixed small sizes.
 */
package com.dravavik.commons.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class StatsTable extends TableLayout {
	/**
	 * Read on each addRow, so it must be set before the rows it should affect are added.
	 */
	public boolean compact = false;
	private Float density = 1.0f;

	public StatsTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initDensity(context);
	}

	public StatsTable(Context context) {
		super(context);
		this.initDensity(context);
	}

	private void initDensity(Context context) {
		density = getResources().getDisplayMetrics().density;
	}

	public void addRow(int color, String name, String value, String pct,String latestDay) {

		TextView colorTile = new TextView(getContext());
		colorTile.setBackgroundColor(color);

		// At density 2 the tile is 20 pixels square; compact uses 10.
		int tileSize = (int) (density * 10);
		if (compact) {
			tileSize = 10;
		}
		colorTile.setLayoutParams(new TableRow.LayoutParams(tileSize, tileSize));
		colorTile.setGravity(Gravity.CENTER_VERTICAL);

		TextView colorText = new TextView(getContext());
		colorText.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		colorText.setText(name);

		TableRow.LayoutParams numberStyle = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView countText = new TextView(getContext());
		countText.setGravity(Gravity.RIGHT);
		countText.setLayoutParams(numberStyle);
		countText.setText(value);

		TextView percentText = new TextView(getContext());
		percentText.setGravity(Gravity.RIGHT);
		percentText.setLayoutParams(numberStyle);

		percentText.setText(pct);
		TableRow tableRow = new TableRow(getContext());

		tableRow.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tableRow.setGravity(Gravity.CENTER_VERTICAL);

		tableRow.addView(colorTile);
		tableRow.addView(colorText);
		tableRow.addView(countText);
		tableRow.addView(percentText);

		// A null latestDay leaves the row with four cells instead of five.
		if(latestDay != null){
			TextView latestDayText = new TextView(getContext());
			latestDayText.setGravity(Gravity.RIGHT);
			latestDayText.setLayoutParams(numberStyle);
			latestDayText.setText(latestDay);
			tableRow.addView(latestDayText);
		}
		int padding = (int) (density * 5);
		if (compact) {
			padding = 4;
		}
		for (int i = 0; i < tableRow.getChildCount(); i++) {
			// The cast holds because every child added above is a TextView.
			TextView cell = (TextView) tableRow.getChildAt(i);
			cell.setPadding(padding, 0, padding, 0);
			if (compact) {
				// Size 8 is in scaled pixels, the default unit of setTextSize.
				cell.setTextSize(8);
			}
		}
		this.addView(tableRow);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
