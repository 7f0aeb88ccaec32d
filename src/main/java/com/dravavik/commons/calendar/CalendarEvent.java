package com.dravavik.commons.calendar;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import org.joda.time.LocalDateTime;

/**
 * One day slice of an event, as Calendar lays it out and draws it. The index is one-based: only
 * the first slice of an event gets text.
 */
public class CalendarEvent {
	private final LocalDateTime start;
	private final LocalDateTime end;
	private final EventGroup group;
	private final int index;
	private String title;
	private RectF bounds;
	private RectF drawBounds;
	private PointF touchPoint;
	private RectF iconBounds;
	private float yOffset;
	private StaticLayout textLayout;
	private RectF hitArea;
	/**
	 * Pixels per dp, set from outside; at 2.0 the left stripe is 8 px wide, and while the value is
	 * 0 the stripe has no width.
	 */
	public float scale;

	public CalendarEvent(LocalDateTime start, LocalDateTime end, EventGroup group, int index) {
		this.start = start;
		this.end = end;
		this.group = group;
		this.index = index;
	}

	public LocalDateTime getStart() {
		return start;
	}

	public LocalDateTime getEnd() {
		return end;
	}

	public EventGroup getGroup() {
		return group;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean hasTitle() {
		// Only the first slice is given a title, so this tells the first slice apart from the
		// rest.
		return title != null;
	}

	/** The second text line: the description of the source event. */
	public String getGroupTitle() {
		// group must not be null; a source without a description gives a null second line.
		return group.getSource().getDescription();
	}

	public RectF getBounds() {
		return bounds;
	}

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}

	public RectF getDrawBounds() {
		return drawBounds;
	}

	public void setDrawBounds(RectF drawBounds) {
		this.drawBounds = drawBounds;
	}

	/** A stripe 4dp wide along the left edge of the bounds. */
	public RectF getLeftStripe() {
		// bounds must be set before this is called; a new RectF is returned on every call.
		return new RectF(bounds.left, bounds.top, bounds.left + 4 * scale, bounds.bottom);
	}

	public PointF getTouchPoint() {
		return touchPoint;
	}

	public void setTouchPoint(PointF touchPoint) {
		this.touchPoint = touchPoint;
	}

	public RectF getIconBounds() {
		return iconBounds;
	}

	public void setIconBounds(RectF iconBounds) {
		this.iconBounds = iconBounds;
	}

	public float getYOffset() {
		return yOffset;
	}

	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public Layout getTextLayout() {
		return textLayout;
	}

	public void setTextLayout(StaticLayout textLayout) {
		this.textLayout = textLayout;
	}

	public RectF getHitArea() {
		return hitArea;
	}

	public void setHitArea(RectF hitArea) {
		this.hitArea = hitArea;
	}
}
