/*
 * Drives a home-screen widget that starts and stops a timer for a chosen category, shows the
 * elapsed time as text and as a clock face, steps through categories and toggles way tracking.
 * Each button sends a broadcast back to this provider. onReceive changes preferences or the timer
 * through the shared TimerController, then calls onUpdate, which rebuilds the views for every
 * widget id from the current recording state. A repeating alarm set in onEnabled sends the update
 * action each minute so the shown time advances, and onDisabled cancels it. Bitmaps, DAO and
 * controller live in one static WidgetState created on first use.
 */
package com.solvador.time.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.widget.RemoteViews;

import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.notification.RunningTimerInfo;
import com.solvador.time.notification.TimerController;
import com.solvador.time.notification.WidgetRecordListener;
import com.solvador.time.service.LocationTrackerService;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.LocationUtils;
import com.dravavik.commons.controls.StopwatchRenderer;
import com.dravavik.commons.util.DateFormats;
import com.dravavik.commons.util.DurationCalculator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class MyTimeWidgetProvider extends AppWidgetProvider {

	/**
	 * Set only in onReceive when tracking is wanted but GPS is off, and read by the onUpdate call
	 * made from that same onReceive. It is cleared at the start of every broadcast, so the warning
	 * shows for one redraw.
	 */
	boolean gpsWarning = false;

	/**
	 * Orders categories by title for switchCategory; the order is case-sensitive, as
	 * String.compareTo is.
	 */
	public class TitleComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			Hdt tc1 = (Hdt) object1;
			Hdt tc2 = (Hdt) object2;
			return tc1.getTitle().compareTo(tc2.getTitle());
		}
	}

	/**
	 * Holds what the widget reuses across broadcasts: the DAO, the timer controller, and the two
	 * clock face images, each with one same-sized ARGB buffer that drawTower paints into.
	 */
	class WidgetState {

		public TimeDataDao repository;
		public TimerController controller;
		public Bitmap clockBitmap;
		public Bitmap pressedClockBitmap;
		public Bitmap normalBuffer;
		private Bitmap pressedBuffer;
		public StopwatchRenderer clockView;

		public WidgetState(Context c) {
			repository = ((TimeApplication) c.getApplicationContext()).getDatabaseHelper();
			controller = new TimerController(c, repository, new WidgetRecordListener(c, repository));
			clockBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.blackplainclock);
			pressedClockBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.blackplainclock_pressed);
			normalBuffer = Bitmap.createBitmap(clockBitmap.getWidth(), clockBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			pressedBuffer = Bitmap.createBitmap(pressedClockBitmap.getWidth(), pressedClockBitmap.getHeight(),
			        Bitmap.Config.ARGB_8888);
			clockView = new StopwatchRenderer(c);
			clockView.showSecondHand = false;
		}
	}

	/**
	 * Static so the decoded bitmaps and the controller outlive the provider instance of a single
	 * broadcast; getState builds it lazily.
	 */
	static WidgetState widgetState = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context)
	 */
	@Override
	public void onDisabled(Context context) {
		Intent updateIntent = new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE");
		// Recreated rather than stored; it matches the one from onEnabled because the action,
		// request code and flags are equal.
		PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
		// Stop the Alarm for the app widget
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(recurringAlarm);
		// Do the regular AppWidgetProvider tasks...
		super.onDisabled(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.appwidget.AppWidgetProvider#onEnabled(android.content.Context)
	 */
	@Override
	public void onEnabled(Context context) {
		// Do the regular AppWidgetProvider tasks...
		super.onEnabled(context);
		// Uses the same action, request code 0 and flags as onDisabled, so cancel there finds this
		// alarm. RTC alarms do not wake a sleeping device, so updates pause until it wakes.
		Intent updateIntent = new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE");
		PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
		// Create an Alarm for the app widget
		AlarmManager alarms = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Trigger it now, then every minute
		alarms.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60000, recurringAlarm);
	}

	/**
	 * Creates the state on the first call only; callers pass the application context, so the
	 * shared controller is built on that rather than on a receiver context.
	 */
	private WidgetState getState(Context context) {
		if (widgetState == null) {
			widgetState = new WidgetState(context);
		}
		return widgetState;
	}

	/**
	 * Paints the clock face for duration d onto the widget image: zero selects the normal face,
	 * and any other value selects the pressed face.
	 */
	private void drawTower(WidgetState state, RemoteViews rv, Duration d) {
		Bitmap src, dest;
		if (d.getMillis() == 0) {
			src = state.clockBitmap;
			dest = state.normalBuffer;
		} else {
			src = state.pressedClockBitmap;
			dest = state.pressedBuffer;
		}
		int w = src.getWidth(), h = src.getHeight();
		int[] argb = new int[w * h];
		// Copying the base face over the whole buffer first erases the hands drawn on the previous
		// update before the new ones go on.
		src.getPixels(argb, 0, w, 0, 0, w, h);
		dest.setPixels(argb, 0, w, 0, 0, w, h);
		Canvas canvas = new Canvas(dest);
		int size = Math.min(w, h);
		state.clockView.draw(canvas, size, size, d.toPeriod());
		rv.setImageViewBitmap(R.id.iv_tower, dest);
	}

	/**
	 * Switcht die Kategorie
	 * 
	 * @param forward
	 */
	private void switchCategory(boolean forward, Context context) {
		// Moves the stored default widget category one step through the title-sorted list,
		// wrapping at both ends.
		Hdt nextHdt = null;
		TimeApplication application = (TimeApplication) context.getApplicationContext();
		TimeDataDao repository = application.getDatabaseHelper();
		List<Hdt> hdtList = repository.findAllHdts();
		Collections.sort(hdtList, new TitleComparator());

		Long defaultHdt = AppPreferences.getDefaultWidgetHdt(context);
		// -2 marks that the current default was not found; -1 cannot serve, because stepping back
		// from index 0 produces it.
		int position = -2;
		for (int i = 0; i < hdtList.size(); i++) {
			if (hdtList.get(i).getPrimeKey().equals(defaultHdt)) {
				if (forward) {
					position = i + 1;
				} else {
					position = i - 1;
				}
				break;
			}
		}

		// With three categories, forward from index 2 gives 3 and wraps to 0, and backward from
		// index 0 gives -1 and wraps to 2. When the default is not in the list, including an empty
		// list, the preference is left unchanged.
		if (position != -2) {
			if (forward) {
				if (position == hdtList.size()) {
					position = 0;
				}
			} else {
				if (position < 0) {
					position = hdtList.size() - 1;
				}
			}
			nextHdt = hdtList.get(position);
		}

		if (nextHdt != null) {
			AppPreferences.setDefaultWidgetHdt(context, nextHdt.getPrimeKey());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		ComponentName thisWidget;
		AppWidgetManager appWidgetManager;

		gpsWarning = false;

		if (intent.getAction().equals("com.solvador.time.widget.WIDGET_WITH_WAY")) {
			// Flips the way-tracking preference; the checkbox image follows it only while no
			// record is running.
			AppPreferences.setWidgetWithWay(context, !AppPreferences.isWidgetWithWay(context));
			// Get all ids
			appWidgetManager = AppWidgetManager.getInstance(context);
			thisWidget = new ComponentName(context.getPackageName(), MyTimeWidgetProvider.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
		if (intent.getAction().equals("com.solvador.time.widget.WIDGET_INTERNAL_PREV")) {
			switchCategory(false, context);
			// Get all ids
			appWidgetManager = AppWidgetManager.getInstance(context);
			thisWidget = new ComponentName(context.getPackageName(), MyTimeWidgetProvider.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
		if (intent.getAction().equals("com.solvador.time.widget.WIDGET_INTERNAL_NEXT")) {
			switchCategory(true, context);
			// Get all ids
			appWidgetManager = AppWidgetManager.getInstance(context);
			thisWidget = new ComponentName(context.getPackageName(), MyTimeWidgetProvider.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
		if (intent.getAction().equals("com.solvador.time.widget.MY_WIDGET_UPDATE")) {
			appWidgetManager = AppWidgetManager.getInstance(context);
			thisWidget = new ComponentName(context.getPackageName(), MyTimeWidgetProvider.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}

		// The start/stop button starts a record for the default category when none is running,
		// otherwise stops the running one, and redraws the widgets either way.
		if (intent.getAction().equals("com.solvador.time.widget.WIDGET_INTERNAL")) {
			WidgetState state = getState(context.getApplicationContext());
			RunningTimerInfo recordingInfo = state.controller.getRecordingInfo();
			if (recordingInfo == null) {
				String profile = null;
				if (AppPreferences.isWidgetWithWay(context)) {
					// Tracking is wanted but GPS is off: nothing is started, the widgets are
					// redrawn with the warning visible, and the method returns.
					Boolean providerEnabled = LocationUtils.isProviderEnabled(LocationManager.GPS_PROVIDER, context);
					if (!providerEnabled) {
						gpsWarning = true;
						appWidgetManager = AppWidgetManager.getInstance(context);
						thisWidget = new ComponentName(context.getPackageName(), MyTimeWidgetProvider.class.getName());
						int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
						onUpdate(context, appWidgetManager, appWidgetIds);
						return;
					} else {
						// The profile is read only when way tracking is on, so otherwise
						// startRecording receives null; a stored "0" is sent as "1".
						profile = AppPreferences.getTrackingProfile(context);
						if (profile.equals("0")) {
							profile = "1";
						}
					}
				}
				Long widgetHdt = AppPreferences.getDefaultWidgetHdt(context);
				TimeRecord tr = new TimeRecord();
				tr.setHdtId(widgetHdt);
				// Only milliseconds are zeroed, so the start keeps its seconds.
				tr.setStart(new LocalDateTime().withMillisOfSecond(0));
				state.controller.startRecording(tr, profile);
			} else {
				state.controller.stopRecording(recordingInfo.recordId);
			}
			appWidgetManager = AppWidgetManager.getInstance(context);
			thisWidget = new ComponentName(context.getPackageName(), MyTimeWidgetProvider.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent active;
		PendingIntent actionPendingIntent;
		RemoteViews updateViews;
		WidgetState state = getState(context.getApplicationContext());

		// For each widget that needs an update, get the text that we should display:
		for (int widgetId : appWidgetIds) {
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);

			TimerController controller = state.controller;

			// Hidden first on every pass, so the warning appears only when gpsWarning is set and
			// no record is running.
			updateViews.setViewVisibility(R.id.tv_widget_warning, View.GONE);

			RunningTimerInfo recordingInfo = controller.getRecordingInfo();
			if (recordingInfo != null) {
				updateViews.setTextViewText(R.id.tvCategory, recordingInfo.title);
				updateViews.setImageViewResource(R.id.ibt_StartStop, R.drawable.stop);
				// Elapsed time since the record's start; any non-zero value makes drawTower use
				// the pressed face.
				Duration duration = DurationCalculator.durationBetween(recordingInfo.start, new LocalDateTime());
				String timeString = DateFormats.getHmFormatter().print(duration.toPeriod());
				updateViews.setTextViewText(R.id.tv_widget_digitalclock, timeString);
				drawTower(state, updateViews, duration);

				// disable category switch
				updateViews.setBoolean(R.id.m_ibtBack, "setEnabled", false);
				updateViews.setBoolean(R.id.m_ibtForward, "setEnabled", false);
				updateViews.setImageViewResource(R.id.m_ibtBack, R.drawable.bt_links_disabled);
				updateViews.setImageViewResource(R.id.m_ibtForward, R.drawable.bt_rechts_disabled);
				// disable geolocation
				updateViews.setBoolean(R.id.cb_track_way, "setEnabled", false);
				// While a record runs, the track checkbox shows the tracker service's static
				// running flag, not the preference.
				if (LocationTrackerService.isRunning) {
					updateViews.setImageViewResource(R.id.cb_track_way, R.drawable.bt_checkbox_checked_disabled);
				} else {
					updateViews.setImageViewResource(R.id.cb_track_way, R.drawable.bt_checkbox_unchecked_disabled);
				}
			} else {
				// A missing or deleted default category is replaced by the controller's category
				// for id -1. That id is written back, so later passes and switchCategory start
				// from it.
				Hdt hdt = state.repository.findHdtById(AppPreferences.getDefaultWidgetHdt(context));
				if (hdt == null) {
					hdt = controller.getOrCreateCategory(-1l);
					AppPreferences.setDefaultWidgetHdt(context, hdt.getPrimeKey());
				} else {
					if (hdt._isDeleted) {
						hdt = controller.getOrCreateCategory(-1l);
						AppPreferences.setDefaultWidgetHdt(context, hdt.getPrimeKey());
					}
				}

				updateViews.setTextViewText(R.id.tvCategory, hdt.getTitle());
				updateViews.setImageViewResource(R.id.ibt_StartStop, R.drawable.start);
				Duration duration = new Duration(0);
				String timeString = DateFormats.getHmFormatter().print(duration.toPeriod());
				updateViews.setTextViewText(R.id.tv_widget_digitalclock, timeString);
				drawTower(state, updateViews, new Duration(0));

				// enable category switch
				updateViews.setBoolean(R.id.m_ibtBack, "setEnabled", true);
				updateViews.setBoolean(R.id.m_ibtForward, "setEnabled", true);
				updateViews.setImageViewResource(R.id.m_ibtBack, R.drawable.bt_links);
				updateViews.setImageViewResource(R.id.m_ibtForward, R.drawable.bt_rechts);

				// enable geolocation
				updateViews.setBoolean(R.id.cb_track_way, "setEnabled", true);
				if (AppPreferences.isWidgetWithWay(context)) {
					updateViews.setImageViewResource(R.id.cb_track_way, R.drawable.bt_checkbox_checked);
				} else {
					updateViews.setImageViewResource(R.id.cb_track_way, R.drawable.bt_checkbox_unchecked);
				}

				if (gpsWarning) {
					updateViews.setViewVisibility(R.id.tv_widget_warning, View.VISIBLE);
				}
			}

			active = new Intent(context, MyTimeWidgetProvider.class);
			active.setAction("com.solvador.time.widget.WIDGET_WITH_WAY");
			// Every broadcast here uses request code 0, but each has its own action, so the system
			// keeps them as separate PendingIntents.
			actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
			updateViews.setOnClickPendingIntent(R.id.cb_track_way, actionPendingIntent);

			active = new Intent(context, MultiDayCalendarActivity.class);
			active.setAction("com.solvador.time.widget.OPEN_ACTIVITY");
			actionPendingIntent = PendingIntent.getActivity(context, 0, active, 0);
			updateViews.setOnClickPendingIntent(R.id.iv_tower, actionPendingIntent);

			active = new Intent(context, MyTimeWidgetProvider.class);
			active.setAction("com.solvador.time.widget.WIDGET_INTERNAL_PREV");
			actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
			updateViews.setOnClickPendingIntent(R.id.m_ibtBack, actionPendingIntent);

			active = new Intent(context, MyTimeWidgetProvider.class);
			active.setAction("com.solvador.time.widget.WIDGET_INTERNAL_NEXT");
			actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
			updateViews.setOnClickPendingIntent(R.id.m_ibtForward, actionPendingIntent);

			active = new Intent(context, MyTimeWidgetProvider.class);
			active.setAction("com.solvador.time.widget.WIDGET_INTERNAL");
			actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
			updateViews.setOnClickPendingIntent(R.id.ibt_StartStop, actionPendingIntent);

			// Push update for this widget to the home screen
			appWidgetManager.updateAppWidget(widgetId, updateViews);
		}
	}
}
