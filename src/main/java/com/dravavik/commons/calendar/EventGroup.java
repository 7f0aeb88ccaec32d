package com.dravavik.commons.calendar;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * All day slices of one source event. The source carries the colors: getColor fills,
 * getBorderColor is the stripe, getTextColor the text.
 */
public class EventGroup {
	private final AgendaEvent source;
	public List<CalendarEvent> events = new ArrayList<CalendarEvent>();

	public EventGroup(AgendaEvent source) {
		this.source = source;
	}

	public AgendaEvent getSource() {
		return source;
	}

	/** The union of the slices' draw bounds, which hold the bounds plus the selection padding. */
	public Rect getBoundingRect() {
		// Starting from an empty rectangle, the first union takes that slice's rectangle as it is;
		// with no slices the result is an empty Rect at 0,0. Every slice needs its draw bounds
		// set.
		RectF union = new RectF();
		for (CalendarEvent event : events) {
			union.union(event.getDrawBounds());
		}
		Rect rect = new Rect();
		// Rounds outward so no edge is clipped: 10.2 to 20.7 becomes 10 to 21.
		union.roundOut(rect);
		return rect;
	}
}
