/*
 * Lays out and draws a day or week grid of timed events beside a column of hour labels, and turns
 * touches into selection and listener callbacks. setEntities stores the MonthData model. Each
 * onDraw then does four things: it recomputes every event's bounds from its clock times and its
 * overlaps with other events, writes title and group-title layout into the event objects, paints
 * the hour labels and grid lines, and paints the events, with the selected group last. onMeasure
 * records the width that onDraw divides into day columns and asks for 24 rows of hourHeight.
 * ACTION_DOWN records the touch point and selected group, and the click and long-click listeners
 * later read that point.
 */
package com.dravavik.commons.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;

/**
 * Day/week grid view with one column per day (model.getNumDays() columns) to the right of a
 * textWidth-wide hour-label column, and one row of hourHeight pixels per hour. Events are laid out
 * again on every draw.
 */
public class Calendar extends CalendarHeaderView {

	/**
	 * Pixel height of one hour row. initPaints replaces this initial value with
	 * hourLayout.hourHeight, and every vertical position in the grid is a multiple or fraction of
	 * it.
	 */
	public int hourHeight = 100;
	private final String doubleZero = "00";
	private final String zero = "0";
	/**
	 * Theme stroke width by which a selected event's draw bounds extend past its layout bounds on
	 * every side.
	 */
	private int padding;
	
	private int defaultEventColor;
	private Paint eventPaint;
	private Paint eventBorderPaint;
	private Paint textPaint;
	private Paint defaultPaint;
	private Paint gridPaint;
	private Paint dividerPaint;
	private Paint minutePaint;
	private Paint highlightMinutePaint;
	private Paint currentHourPaint;
	private Paint currentHourTextPaint;
	private Paint columnBackgroundPaint;
	private RectF highlightRect;

	String amLabel = "am";
	String pmLabel = "pm";

	/**
	 * Set once when the view is created and not refreshed, so drawHourLabels highlights the hour
	 * as it was at construction.
	 */
	private LocalDateTime today = new LocalDateTime();

	MonthData model;

	public Calendar(Context context) {
		super(context);

		initPaints();
	}

	public Calendar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}

	public Calendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaints();
	}

	/**
	 * Picks a text size from the event's height relative to one hour row. It then writes into the
	 * event the truncated title, its baseline point, icon bounds and, when there is room, a
	 * wrapped group-title layout, all for drawEvent to paint. With hourHeight 100, a 50-pixel
	 * event fails the 0.5 test but passes the 0.25 one, so its title uses textSize *
	 * mediumTextScale. Events no taller than a quarter hour get no text fields set here. Always
	 * returns 0.
	 */
	private int layoutEventText(CalendarEvent event, EventGroup group) {
		RectF bounds = event.getBounds();

		float offset = 3 * density;
		float borderOffset = 2 * density;

		Rect textBounds = null;
		Boolean fits = true;
		Boolean drawIcon = false;
		TextPaint groupPaint = null;
		
		// The second and third branches scale the view's text size, so the sizes do not depend on
		// the size drawEvent last set on the shared textPaint.
		if (bounds.height() > 0.75f * getContentHeight()) {
			textBounds = new Rect();
			textPaint.setTextSize(textSize);
			fits = true;
			// The lookup key is the group's getTextColor, and the maps only hold entries for black
			// and white. Any other color yields null, and setColor on that paint then throws.
			groupPaint = largeTextPaints.get(group.getSource().getTextColor());
			drawIcon = true;
		} else if (bounds.height() > 0.5f * getContentHeight()) {
			textBounds = new Rect();
			textPaint.setTextSize(textSize * largeTextScale);
			fits = true;
			groupPaint = mediumTextPaints.get(group.getSource().getTextColor());
			drawIcon = true;
		} else if (bounds.height() > 0.25f * getContentHeight()) {
			textBounds = new Rect();
			textPaint.setTextSize(textSize * mediumTextScale);
			fits = true;
			groupPaint = mediumTextPaints.get(group.getSource().getTextColor());
			drawIcon = true;
		} else {
			fits = false;
		}

		if (fits) {
			if (event.hasTitle()) {
				// Counts the title characters that fit between the two 3dp insets. The bounds
				// measured next are those of the full title, before truncation.
				int charsFit = textPaint.breakText(event.getTitle(), true, (bounds.width() - (2 * offset)), null);
				textPaint.getTextBounds(event.getTitle(), 0, event.getTitle().length(), textBounds);
				// The chosen text size is stored as the event's y offset, and drawEvent reads it
				// back as the text size.
				event.setYOffset(textPaint.getTextSize());
				// The truncated title is written back to the event, and this runs on every draw,
				// so later passes measure the already shortened title.
				event.setTitle(event.getTitle().substring(0, charsFit));
				// The baseline sits one text height plus 2dp below the event's top, inset 3dp from
				// its left edge.
				event.setTouchPoint(new PointF(bounds.left + offset, bounds.top + textBounds.height() + borderOffset));
				event.setIconBounds(new RectF(bounds.left, bounds.top, bounds.right, event.getTouchPoint().y + Math.abs(textBounds.bottom) + borderOffset));
				if (drawIcon && event.getGroupTitle() != null && !event.getGroupTitle().equals("")) {
					
					// The wrapping width is the event width less 6 pixels, and layouts narrower
					// than 11 pixels are skipped.
					int maxCharWidth = (int) (bounds.width() - 6);
					if (maxCharWidth > 10) {
						groupPaint.setColor(event.getGroup().getSource().getTextColor());
						StaticLayout textLayout = new StaticLayout(event.getGroupTitle(), groupPaint, maxCharWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);					
						// The group-title area starts just below the title's icon bounds and stops
						// 2dp above the event bottom. drawEvent clips to this area.
						RectF hitArea = new RectF(event.getTouchPoint().x, event.getIconBounds().bottom + density, event.getTouchPoint().x + bounds.width() - (2 * offset), bounds.bottom  - (2 * density));
						event.setTextLayout(textLayout);						
						event.setHitArea(hitArea);
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Collects every event whose interval overlaps [start, end] and sorts them by start time. The
	 * three tests cover an event lying inside the range, the range start falling strictly inside
	 * the event, and the range end falling strictly inside it, so an event always matches its own
	 * interval. For a 09:30 to 11:00 range, a 09:00 to 10:00 event passes the second test, while
	 * an 11:00 to 12:00 event passes none, because touching ends do not count as overlap.
	 */
	private List<CalendarEvent> findEventsBetween(LocalDateTime start, LocalDateTime end, List<EventGroup> events) {
		List<CalendarEvent> overlapping = new ArrayList<CalendarEvent>();
		for (EventGroup group : events) {
			for (CalendarEvent event : group.events) {
				if ((start.compareTo(event.getStart()) <= 0) && (end.compareTo(event.getEnd()) >= 0)) {
					overlapping.add(event);
				} else if ((start.compareTo(event.getStart()) > 0) && (start.compareTo(event.getEnd()) < 0)) {
					overlapping.add(event);
				} else if ((end.compareTo(event.getEnd()) < 0) && (end.compareTo(event.getStart()) > 0)) {
					overlapping.add(event);
				}
			}
		}

		// The position in this sorted list becomes the event's column slot in onDraw.
		Collections.sort(overlapping, new StartTimeComparator());

		return overlapping;
	}

	/**
	 * Called by each constructor. Builds every paint from the current AppTheme and the inherited
	 * textSize, and installs the click and long-click handlers.
	 */
	private void initPaints() {
		hourHeight = hourLayout.hourHeight;

		padding = AppTheme.getCurrent(getContext()).getStrokeWidth();
		
		defaultEventColor = getResources().getColor(android.R.color.darker_gray);

		eventPaint = new Paint();
		eventPaint.setColor(defaultEventColor);
		eventPaint.setAntiAlias(true);

		eventBorderPaint = new Paint();
		eventBorderPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
		eventBorderPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getTextColor()));
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

		defaultPaint = new Paint();
		
		// Group-title paints are keyed by text color, with one entry per size for
		// ColorUtils.black() and ColorUtils.white(). layoutEventText looks them up by the group's
		// getTextColor. The paints stored under black draw in ColorUtils.getBrown().
		largeTextPaints = new HashMap<Integer, TextPaint>();
		mediumTextPaints = new HashMap<Integer, TextPaint>();
		smallTextPaints = new HashMap<Integer, TextPaint>();		
				
		// Each size is textPaint's size times largeTextScale, mediumTextScale or smallTextScale,
		// which is 0.7, 0.5 or 0.3.
		TextPaint largeBlackText = new TextPaint();
		largeBlackText.setColor(ColorUtils.getBrown());
		largeBlackText.setTextSize(textPaint.getTextSize() * largeTextScale);
		largeBlackText.setAntiAlias(true);

		TextPaint mediumBlackText = new TextPaint();
		mediumBlackText.setColor(ColorUtils.getBrown());
		mediumBlackText.setTextSize(textPaint.getTextSize() * mediumTextScale);
		mediumBlackText.setAntiAlias(true);

		TextPaint smallBlackText = new TextPaint();
		smallBlackText.setColor(ColorUtils.getBrown());
		smallBlackText.setTextSize(textPaint.getTextSize() * smallTextScale);
		smallBlackText.setAntiAlias(true);

		TextPaint largeWhiteText = new TextPaint();
		largeWhiteText.setColor(ColorUtils.white());
		largeWhiteText.setTextSize(textPaint.getTextSize() * largeTextScale);
		largeWhiteText.setAntiAlias(true);

		TextPaint mediumWhiteText = new TextPaint();
		mediumWhiteText.setColor(ColorUtils.white());
		mediumWhiteText.setTextSize(textPaint.getTextSize() * mediumTextScale);
		mediumWhiteText.setAntiAlias(true);

		TextPaint smallWhiteText = new TextPaint();
		smallWhiteText.setColor(ColorUtils.white());
		smallWhiteText.setTextSize(textPaint.getTextSize() * smallTextScale);
		smallWhiteText.setAntiAlias(true);

		largeTextPaints.put(ColorUtils.black(), largeBlackText);
		mediumTextPaints.put(ColorUtils.black(), mediumBlackText);
		smallTextPaints.put(ColorUtils.black(), smallBlackText);

		largeTextPaints.put(ColorUtils.white(), largeWhiteText);
		mediumTextPaints.put(ColorUtils.white(), mediumWhiteText);
		smallTextPaints.put(ColorUtils.white(), smallWhiteText);
		
		gridPaint = new Paint();
		gridPaint.setColor(Color.GRAY);
		gridPaint.setAntiAlias(true);

		dividerPaint = new Paint();
		dividerPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getQuaternaryColor()));
		dividerPaint.setAntiAlias(true);

		minutePaint = new Paint();
		minutePaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getTextColor()));
		minutePaint.setTextSize(paint.getTextSize() * largeTextScale);
		minutePaint.setAntiAlias(true);

		highlightMinutePaint = new Paint();
		highlightMinutePaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getSelectionColor()));
		highlightMinutePaint.setTextSize(paint.getTextSize() * largeTextScale);
		highlightMinutePaint.setAntiAlias(true);
		
		currentHourPaint = new Paint();
		currentHourPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getHintColor()));
		currentHourPaint.setAntiAlias(true);

		currentHourTextPaint = new Paint();
		currentHourTextPaint.setTextSize(textSize);
		currentHourTextPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getSelectionColor()));
		currentHourTextPaint.setAntiAlias(true);

		// Spans the hour-label column. drawHourLabels sets its top and bottom to the current
		// hour's row.
		highlightRect = new RectF(0, 0, textWidth, 0);

		columnBackgroundPaint = new Paint();
		columnBackgroundPaint.setColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
		

		// Click and long click both act on the point recorded by the last ACTION_DOWN, because
		// these listeners receive no coordinates of their own.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (touchListener != null && touchX != null && touchX != null) {
					EventGroup group = getGroupAt(touchX, touchY);
					if (group != null) {
						// A tap on an event reports its group's primary key.
						touchListener.onEventTouched(group.getSource().getPrimaryKey());
					}
				}
			}
		});

		// A long press on an event selects its record, and a long press elsewhere reports the time
		// under the touch point. Returning true consumes the long press, so Android does not also
		// deliver a click.
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (touchListener != null && touchX != null && touchX != null) {
					EventGroup group = getGroupAt(touchX, touchY);
					if (group != null) {
						touchListener.onRecordSelected(group.getSource().getPrimaryKey());
					} else {
						LocalDateTime time = getTimeAt(touchX, touchY);
						if (time != null) {
							touchListener.onDateChanged(time);
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Fills the hour-label column and draws 24 labels, one per row. offset starts one row down and
	 * grows by a row each hour, so offset - getContentHeight() is the current row's top edge,
	 * which the 12-hour branch uses as its baseline.
	 */
	private void drawHourLabels(Canvas canvas) {

		int offset = getContentHeight();

		canvas.drawRect(new RectF(0, 0, textWidth, getFullContentHeight()), columnBackgroundPaint);

		for (Integer hour = 0; hour <= 23; hour++) {
			Boolean isCurrentTime = false;
			// The current hour is highlighted only when the model contains today. Only the hour
			// is compared, not the date.
			if (model.containsToday && hour == today.getHourOfDay()) {
				isCurrentTime = true;

				highlightRect.top = hour * getContentHeight();
				highlightRect.bottom = highlightRect.top + getContentHeight();
				canvas.drawRect(highlightRect, currentHourPaint);
			}

			// Models with twelveHourClock use 12-hour labels, and the others use a zero-padded 24-hour hour with
			// a raised "00". The 12-hour branch puts hour 12 under "pm".
			if (model.isTwelveHourClock()) {
				String label;

				// For example, hour 0 gives 12am, 9 gives 9am, 12 gives 12pm and 13 gives 1pm.
				if (hour == 0) {
					label = "12am";
				} else if (hour < 12) {
					label = hour + "am";
				} else {
					label = (hour == 12 ? hour : hour - 12) + "pm";
				}

				int width = (int) paint.measureText(label);
				// Centers the 12-hour label horizontally in the column.
				int xOffset = (textWidth - width) / 2;
				if (isCurrentTime) {
					canvas.drawText(label, xOffset, offset - getContentHeight(), currentHourTextPaint);
				} else {
					canvas.drawText(label, xOffset, offset - getContentHeight(), paint);
				}

			} else {
				String hourValue = "0";
				if (hour >= 10) {
					hourValue = hour.toString();
				} else {
					hourValue = zero + hour.toString();
				}

				// These Rect fields are reused for every hour, and each getTextBounds call
				// overwrites them.
				Rect hourSize = hourTextBounds;
				paint.getTextBounds(hourValue, 0, hourValue.length(), hourSize);

				Rect minuteSize = minuteTextBounds;
				minutePaint.getTextBounds(doubleZero, 0, doubleZero.length(), minuteSize);

				int minuteWidth = (int) minutePaint.measureText(doubleZero);
				// Right-aligns the pair: the raised 00 ends 5 pixels inside the column edge, and
				// the hour ends 5 pixels before the 00 starts.
				int minuteXOffset = textWidth - (minuteWidth + 5);
				int xOffset = textWidth - (minuteWidth + 10 + hourSize.width());
				// The baseline is the row top plus the heights of the hour text and the 00 text.
				float yOffset = (float) (offset - (getContentHeight() - hourSize.height())) + minuteSize.height();
				
				if (isCurrentTime) {
					canvas.drawText(hourValue, xOffset, yOffset, currentHourTextPaint);
				} else {
					canvas.drawText(hourValue, xOffset, yOffset, paint);
				}

				// Raises the 00 baseline by two thirds of the hour text height so it sits as a
				// superscript.
				yOffset -= hourSize.height() / 1.5f;
				if (isCurrentTime) {
					canvas.drawText(doubleZero, minuteXOffset, yOffset, highlightMinutePaint);
				} else {
					canvas.drawText(doubleZero, minuteXOffset, yOffset, minutePaint);
				}
			}
			offset += getContentHeight();
		}
	}

	/**
	 * Selected events are drawn with the padding-expanded draw bounds and no stripe. Unselected
	 * ones get normal bounds plus an optional left stripe colored by getBorderColor.
	 */
	private void drawEvent(Canvas canvas, CalendarEvent calEvent, boolean isSelected) {
		EventGroup group = calEvent.getGroup();

		eventPaint.setColor(group.getSource().getColor());

		if (isSelected) {
			canvas.drawRect(calEvent.getDrawBounds(), eventPaint);
		} else {
			canvas.drawRect(calEvent.getBounds(), eventPaint);
			
			if (group.getSource().getBorderColor() != null) {
				eventBorderPaint.setColor(group.getSource().getBorderColor());
				canvas.drawRect(calEvent.getLeftStripe(), eventBorderPaint);
			}
		}

		if (calEvent.getTitle() != null && calEvent.getTouchPoint() != null) {
			// The text size comes from the value layoutEventText stored as the y offset. Layout
			// also uses this shared paint, so both size and color are set again for each event.
			textPaint.setTextSize(calEvent.getYOffset());			
			textPaint.setColor(group.getSource().getTextColor());
			canvas.drawText(calEvent.getTitle(), calEvent.getTouchPoint().x, calEvent.getTouchPoint().y, textPaint);
			
			if (calEvent.getTextLayout() != null) {
				// Clips to the hit area and moves the origin to its top-left corner, since a
				// StaticLayout draws from (0, 0).
				canvas.save();
				canvas.clipRect(calEvent.getHitArea());
				canvas.translate(calEvent.getHitArea().left, calEvent.getHitArea().top);
				calEvent.getTextLayout().draw(canvas);
				canvas.restore();
			}
			
		} else {
			if (calEvent.getTextLayout() != null) {
				canvas.save();
				canvas.clipRect(calEvent.getHitArea());
				canvas.translate(calEvent.getHitArea().left, calEvent.getHitArea().top);
				calEvent.getTextLayout().draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * Width of one day column. onDraw sets it and getTimeAt reads it, so hit tests use the width
	 * from the most recent draw.
	 */
	float dayWidth;

	/**
	 * Places an event in its day column, splits the column evenly among the collisions events that
	 * overlap it, and gives the event slot collision. Top and bottom map time of day to pixels:
	 * 09:30 with hourHeight 100 gives 570 / 60 * 2400 / 24 = 950. With dayWidth 120 and 3
	 * overlaps, slot 1 is 40 pixels wide, starts 40 pixels into the column, and is inset 3 pixels
	 * on each side. Only hour and minute are used, so an event's date matters only through
	 * dayOfWeek.
	 */
	private void layoutEvent(CalendarEvent calEvent, float dayWidth, int dayOfWeek, int collision, int collisions) {
		LocalDateTime start = calEvent.getStart();
		LocalDateTime end = calEvent.getEnd();

		calEvent.scale = density;

		// overlapping events share the width of their day column
		float leftOffset = (dayOfWeek * dayWidth) + textWidth;
		float conflictWidth = dayWidth / collisions;
		float conflictOffset = collision * conflictWidth;

		float top = (float) (start.getHourOfDay() * 60 + start.getMinuteOfHour()) / (float) 60 * getFullContentHeight() / 24;
		float bottom = (float) (end.getHourOfDay() * 60 + end.getMinuteOfHour()) / (float) 60 * getFullContentHeight() / 24;

		RectF bounds = new RectF();

		bounds.left = conflictOffset + leftOffset + 3;
		bounds.right = conflictOffset + leftOffset + conflictWidth - 3;
		bounds.bottom = bottom;
		bounds.top = top;

		calEvent.setBounds(bounds);

		// Draw bounds grow by padding on every side, and drawEvent uses them for the selected
		// group.
		RectF innerRect = new RectF();
		innerRect.bottom = bounds.bottom + padding;
		innerRect.right = bounds.right + padding;
		innerRect.left = bounds.left - padding;
		innerRect.top = bounds.top - padding;

		calEvent.setDrawBounds(innerRect);
	}

	/**
	 * Orders events by start time only. Collections.sort is stable, so events with equal starts
	 * keep the order in which the groups were scanned.
	 */
	class StartTimeComparator implements Comparator<CalendarEvent> {
		public int compareByStart(CalendarEvent one, CalendarEvent two) {
			return one.getStart().compareTo(two.getStart());
		}

		@Override
		public int compare(CalendarEvent one, CalendarEvent two) {
			return compareByStart(one, two);
		}
	}

	/**
	 * Factors applied to textSize for the large, medium and small paints and for the event title
	 * sizes chosen in layoutEventText.
	 */
	float largeTextScale = .7f;
	float mediumTextScale = .5f;
	float smallTextScale = .3f;
	
	Map<Integer, TextPaint> largeTextPaints;
	Map<Integer, TextPaint> mediumTextPaints;	
	Map<Integer, TextPaint> smallTextPaints;	
	
	/**
	 * Rebuilt on each draw to hold the selected group's events, so they can be painted after and
	 * over all the others.
	 */
	List<CalendarEvent> selectedEvents = new ArrayList<CalendarEvent>();
	
	Rect hourTextBounds = new Rect();
	Rect minuteTextBounds = new Rect();	

	/**
	 * Invalidates the old selection's area before dropping it, so that area is repainted without
	 * the selected style.
	 */
	private void clearSelection() {
		if (selectedGroup != null) {
			invalidate(selectedGroup.getBoundingRect());
			selectedGroup = null;
		}
	}
	
	/**
	 * Returns the first group, in model order, that has an event whose laid-out bounds contain the
	 * point, or null. The bounds come from the latest onDraw.
	 */
	public EventGroup getGroupAt(float x, float y) {

		for (EventGroup group : model.getEvents()) {
			for (CalendarEvent calEvent : group.events) {
				if (calEvent.getBounds().contains(x, y)) {
					return group;
				}
			}
		}

		return null;
	}

	/**
	 * Converts a point to a date and time. y divided by one hour's height gives hours, and x past
	 * the label column divided by dayWidth gives the day. With hourHeight 100, y 950 is 570
	 * minutes, which is 09:30. Both offsets are truncated toward zero.
	 */
	public LocalDateTime getTimeAt(float x, float y) {
		int minutesOffset = (int) (y / (getFullContentHeight() / 24) * 60);
		int daysOffset = (int) ((x - textWidth) / dayWidth);

		return model.getStartDate().plusDays(daysOffset).withTime(0, 0, 0, 0).plusMinutes(minutesOffset);
	}

	public int getContentHeight() {
		return hourHeight;
	}

	public int getFullContentHeight() {
		return getContentHeight() * 24;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (model != null) {
			// Day columns split the width to the right of the label column equally.
			dayWidth = (float) (measuredWidth - textWidth) / model.getNumDays();

			for (EventGroup group : model.getEvents()) {
				for (CalendarEvent event : group.events) {
					// The list includes the event itself, so conflicts is at least 1 and
					// layoutEvent never divides by zero.
					List<CalendarEvent> collisions = findEventsBetween(event.getStart(), event.getEnd(), model.getEvents());

					int conflicts = collisions.size();
					int index = 0;
					// The event's slot is its position in the start-sorted overlap list, found by
					// matching start and end. Events with identical times therefore get the same
					// slot.
					for (CalendarEvent collision : collisions) {
						if (collision.getStart().equals(event.getStart()) && collision.getEnd().equals(event.getEnd())) {
							break;
						} else {
							index++;
						}
					}

					// The column index is the number of days from the model's start date to the
					// event's start date, both taken at midnight.
					int dayOfWeek = Days.daysBetween(model.getStartDate().withTime(0, 0, 0, 0), event.getStart().withTime(0, 0, 0, 0)).getDays();

					layoutEvent(event, dayWidth, dayOfWeek, index, conflicts);

					// Text is laid out only for events whose getIndex() is 1.
					if (event.getIndex() == 1) {
						layoutEventText(event, group);
					}
				}
			}

			drawHourLabels(canvas);

			if (model.getNumDays() == 7 || model.getNumDays() == 5) {
				float saturdayOffset = (float) (6 * getContentHeight()) + (12 * getContentHeight());
				float saturdayStart = 5 * dayWidth + textWidth;
			}

			int lineOffset = 0;
			for (Integer hour = 0; hour <= 23; hour++) {

				// Skipping hour 0 leaves the top edge without a line. The other lines separate
				// hour rows across the event area only.
				if (hour != 0) {
					canvas.drawLine(textWidth, lineOffset, canvas.getWidth(), lineOffset, gridPaint);
				}

				int quarterOffset = (lineOffset) + getContentHeight() / 4;

				for (int i = 0; i < 3; i++) {
					quarterOffset += getContentHeight() / 4;
				}

				lineOffset += getContentHeight();
			}

			float xOffset = textWidth + dayWidth;
			// Draws numDays - 1 vertical lines, only between columns.
			for (int i = 1; i < model.getNumDays(); i++) {

				canvas.drawLine(xOffset, 0, xOffset + 1, getFullContentHeight(), gridPaint);

				xOffset += dayWidth;
			}
			
			// Unselected events are painted first. The selected group's events are collected and
			// painted afterwards so they appear on top.
			selectedEvents.clear();
			for (EventGroup group : model.getEvents()) {
				for (CalendarEvent event : group.events) {
					if (selectedGroup == group) {
						selectedEvents.add(event);
					} else {
						drawEvent(canvas, event, false);
					}
				}
			}
			
			for (CalendarEvent event: selectedEvents) {
				drawEvent(canvas, event, true);
			}
		}
	}

	private int measuredWidth;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Width takes the spec size in any mode and is kept for onDraw's column width. Height
		// always asks for the full 24-row grid and ignores heightMeasureSpec.
		measuredWidth = widthSize;

		width = measuredWidth;

		int desiredHeight = getFullContentHeight();

		Log.i("Calendar", Integer.toString(hourHeight));
		Log.i("Calendar desiredHeight", Integer.toString(desiredHeight));

		int height = desiredHeight;

		setMeasuredDimension(width, height);
	}

	/**
	 * Group under the last ACTION_DOWN. It is drawn last, with expanded bounds, until up or cancel
	 * clears it.
	 */
	EventGroup selectedGroup = null;
	PointF touchPoint;
		
	/**
	 * Last down coordinates, read by the click and long-click listeners installed in initPaints.
	 */
	Float touchX = null;
	Float touchY = null;

	EventListener touchListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		switch (event.getAction()) {
		// Records the touch point and the selection before the event is passed on to the
		// superclass.
		case MotionEvent.ACTION_DOWN: {
			if (touchListener != null) {
				touchListener.onTouchDown();
			}
			
			touchPoint = new PointF(event.getX(), event.getY());

			touchX = event.getX();
			touchY = event.getY();

			selectedGroup = getGroupAt(touchX, touchY);
			if (selectedGroup != null) {				
				invalidate(selectedGroup.getBoundingRect());
			} else {
				// A touch on empty grid space to the right of the label column starts the glow, so
				// glow must be set through setGlow before such a touch.
				if (event.getX() > textWidth) {
					glow.startGlow(new PointF(event.getX(), event.getY()));
				}
				clearSelection();
			}
			 
			// Each case passes the event on to super.onTouchEvent, so the click and long-click
			// listeners set in initPaints still see it.
			handled = super.onTouchEvent(event);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			clearSelection();
			handled = super.onTouchEvent(event);
			break;
		}
		case MotionEvent.ACTION_UP: {
			clearSelection();
			handled = super.onTouchEvent(event);
			break;
		}
		default: {
			handled = super.onTouchEvent(event);
			}
		}		
		
		return handled;
	}

	/**
	 * Replaces the model and requests a redraw. All event layout is recomputed in onDraw.
	 */
	public void setEntities(MonthData entities) {
		this.model = entities;
		invalidate();
	}
	
	Glow glow = null;
	
	public void setGlow(Glow glow) {
		this.glow = glow;
	}

	public void setOnTouchedListener(EventListener listener) {
		this.touchListener = listener;
	}
}
