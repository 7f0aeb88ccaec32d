/*
 * Feeds time records into a day calendar as events and handles taps on the calendar through two
 * ItemListDialog menus. getCalendarEvents loads records for the range and skips hidden categories
 * and records without a titled Hdt; each remaining record is colored from its Hdt. Day and time
 * taps store a rounded selectedTime and show the day menu. A record tap stores selectedRecord and
 * hasWays, adds or removes the optional menu items, and shows the record menu. The menu listeners
 * then act on these stored fields, so a selection must come before a menu choice.
 */
package com.solvador.time;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.fragments.SpeedDialogFragment;
import com.solvador.time.fragments.TimeRecordListFragment;
import com.solvador.time.fragments.timerecord.LocationTimeRecordPopup;
import com.solvador.time.fragments.timerecord.MapTimeRecordPopup;
import com.solvador.time.util.AppPreferences;
import com.dravavik.commons.dialog.ItemListDialog;
import com.dravavik.commons.dialog.ListItem;
import com.dravavik.commons.dialog.YesNoDialogFragment;
import com.dravavik.commons.calendar.AgendaEvent;
import com.dravavik.commons.calendar.AgendaProvider;
import com.dravavik.commons.calendar.EventListener;
import com.dravavik.commons.listeners.CalendarHost;
import com.dravavik.commons.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Context menus and event data for the day calendar. The context must implement CalendarHost and
 * be a MultiDayCalendarActivity, or the casts throw.
 */
public class CalendarDayController implements EventListener, AgendaProvider {

	/**
	 * Taken from the constructor's context; used for hidden category ids, day navigation and
	 * refresh.
	 */
	private CalendarHost calendarHost;
	private FragmentManager fragmentManager;

	public CalendarDayController(FragmentManager fragmentManager, Context context) {
		this.fragmentManager = fragmentManager;
		this.context = context;
		// context is assigned on the line above because both menu builders load strings and icons
		// through getResources.
		setupDayMenu();
		setupRecordMenu();
		calendarHost = (CalendarHost) context;
		// Fallback color for event fill and border when the category gives no usable value.
		grayColor = getResources().getColor(android.R.color.darker_gray);
	}

	/**
	 * The optional record-menu items are kept as fields so that contains and remove in
	 * onRecordSelected match these same instances.
	 */
	private ListItem mapMenuItem;
	private ListItem speedMenuItem;
	private ListItem imagesMenuItem;
	/**
	 * The day menu uses ids 4, 7 and 8, and the record menu uses 1, 2, 5, 6 and 7. The value 7
	 * appears in both, but each listener only receives ids from its own menu.
	 */
	private final int actionAddRecord = 4;
	private final int actionShowList = 7;

	private final int actionDelete = 1;
	private final int actionMap = 2;
	private final int actionEdit = 5;
	private final int actionSpeed = 6;
	private final int actionImages = 7;
	private final int actionGotoDate = 8;

	private ItemListDialog dayMenu = null;
	private TimeRecord selectedRecord;
	private ItemListDialog recordMenu = null;
	private LocalDateTime selectedTime;
	/**
	 * Set in onRecordSelected and onEventTouched, and read by the edit action to choose between
	 * the map popup and the plain popup.
	 */
	private Boolean hasWays;
	private Context context;
	private Integer grayColor;

	private void setupDayMenu() {
		dayMenu = ItemListDialog.newInstance();

		dayMenu.createItem(getResources(), R.string.ctx_AddTimeRecord, R.drawable.ctx_add_time, actionAddRecord);
		dayMenu.createItem(getResources(), R.string.ctx_ShowTimeCategory, R.drawable.ctx_time_list, actionShowList);
		dayMenu.createItem(getResources(), R.string.ctx_goto_date, R.drawable.ctx_days, actionGotoDate);

		dayMenu.setListener(new ItemListDialog.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int selected) {
				switch (selected) {
				case actionAddRecord:
					// The new record spans one hour starting at the rounded tap time, for example
					// 10:15 to 11:15.
					LocationTimeRecordPopup.newInstanceForRange(selectedTime, selectedTime.plusHours(1))
							.show(getFragmentManager(), "CREATE_FROM_STOPWATCH_DIALOG");
					break;

				case actionShowList:
					// The list is keyed on midnight of the selected day, so it covers the whole
					// day and not the tapped hour.
					TimeRecordListFragment.newInstanceByTime(selectedTime.withTime(0, 0, 0, 0)).show(
							getFragmentManager(), "LIST_DIALOG");
					break;

				case actionGotoDate:
					LocalDateTime d = selectedTime.withTime(0, 0, 0, 0);
					calendarHost.onDaySelected(d);
					break;

				}

			}
		});

	}

	private void applyHdtColors(Hdt hdt, AgendaEvent event) {
		event.setTitle(hdt.getTitle());

		// null, 0 and -1 are all treated as "no color", so such values never overwrite the event's
		// color; the border and text colors below follow the same rule.
		if (hdt.getColor() != null && !hdt.getColor().equals(0) && !hdt.getColor().equals(-1)) {
			event.setColor(hdt.getColor());
		}

		if (hdt.getDarkerColor() != null && !hdt.getDarkerColor().equals(0) && !hdt.getDarkerColor().equals(-1)) {
			event.setBorderColor(hdt.getDarkerColor());
		}

		if (hdt.getHighContrastColor() != null && !hdt.getHighContrastColor().equals(0) && !hdt.getHighContrastColor().equals(-1)) {
			event.setTextColor(hdt.getHighContrastColor());
		}


		// If the category gave no usable value, fill and border fall back to dark gray and the
		// text falls back to white.
		if (event.getColor() == null) {
			event.setColor(grayColor);
		}

		if (event.getBorderColor() == null) {
			event.setBorderColor(grayColor);
		}


		if (event.getTextColor() == null) {
			event.setTextColor(ColorUtils.white());
		}

	}

	private Resources getResources() {
		return context.getResources();
	}

	private LocalDateTime roundToInterval(LocalDateTime target, int minuteInterval) {

		// An interval of 0 turns rounding off. An interval of 60 always rounds down, so 10:50
		// becomes 10:00. Seconds are never changed in any branch.
		if (minuteInterval == 0) {
			return target;
		} else if (minuteInterval == 60) {
			// round down to the full hour
			return target.withMinuteOfHour(0);
		} else {
			// round to upper/lower minute interval
			// half the interval is the threshold
			int minutes = target.getMinuteOfHour();
			// Integer division happens before rounding. For an interval of 15 the median is 7. At
			// minute 38 the rest is 8, which is above 7, so the time rounds up to :45. At minute
			// 37 the rest is 7, which is not above 7, so it rounds down to :30.
			int median = Math.round(minuteInterval / 2);
			int rest = minutes % minuteInterval;

			if (rest > median) {
				// upper
				return target.plusMinutes(minuteInterval - rest);
			} else {
				// lower
				return target.minusMinutes(rest);
			}
		}
	}

	private FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	/**
	 * Throws ClassCastException if the context is not a MultiDayCalendarActivity; the data service
	 * and refresh both go through this cast.
	 */
	private MultiDayCalendarActivity getCalendarActivity() {
		return (MultiDayCalendarActivity) context;
	}

	private TrackingDao getDataService() {
		return getCalendarActivity().getDataManager();
	}

	private void setupRecordMenu() {
		recordMenu = ItemListDialog.newInstance();

		recordMenu.createItem(getResources(), R.string.ctx_EditTimeRecord, R.drawable.ctx_edit, actionEdit);
		recordMenu.createItem(getResources(), R.string.ctx_DeleteTimeRecord, R.drawable.ctx_delete, actionDelete);
		mapMenuItem = new ListItem(getResources(), R.string.ctx_TimeRecordMap, R.drawable.ctx_showmap, actionMap);
		speedMenuItem = new ListItem(getResources(), R.string.ctx_speed, R.drawable.ctx_speed, actionSpeed);
		imagesMenuItem = new ListItem(getResources(), R.string.ctx_Images, R.drawable.ctx_showimage, actionImages);

		recordMenu.setListener(new ItemListDialog.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int selected) {
				switch (selected) {
				case actionDelete:
					final YesNoDialogFragment dialog = YesNoDialogFragment.newInstance(
							R.string.dialogTitle_delete, R.string.dialogDelete_message, R.string.dialog_yes,
							R.string.dialog_cancel);
					dialog.actionListener = new YesNoDialogFragment.ActionListener() {
						@Override
						public void onPositive() {
							// The record is looked up again by its key before deletion instead of
							// deleting the cached selectedRecord object, and the UI is refreshed
							// only after the user confirms.
							getDataService().deleteTimeRecord(
									getDataService().findRecordById(selectedRecord.getPrimeKey()));

							getCalendarActivity().refreshUi();
						}

						@Override
						public void onNegative() {
							// nothing
						}
					};
					dialog.show(getFragmentManager(), "");
					break;

				case actionMap:

					List<TimeWay> timeways = getDataService().findTimeWaysByRecordId(selectedRecord.getPrimeKey());
					// The map opens only when the record has at least one TimeWay; otherwise the
					// choice does nothing.
					if (timeways != null && timeways.size() > 0) {
						Intent multiLineMap = new Intent(getCalendarActivity(), TimeMapActivity.class);
						multiLineMap.putExtra("primeKey", selectedRecord.getPrimeKey());
						getCalendarActivity().startActivity(multiLineMap);
					}

					break;

				case actionEdit:
					// Records with ways open the map editor; all others open the location editor.
					if (hasWays) {
						MapTimeRecordPopup.newInstance(selectedRecord.getPrimeKey()).show(getFragmentManager(),
								"CREATE_FROM_STOPWATCH_withWay_DIALOG");
						break;
					} else {
						LocationTimeRecordPopup.newInstance(selectedRecord.getPrimeKey()).show(getFragmentManager(),
								"CREATE_FROM_STOPWATCH_DIALOG");
					}
					break;

				case actionSpeed:
					SpeedDialogFragment.newInstance(selectedRecord.getPrimeKey()).show(getFragmentManager(),
							"SPEED_DIALOGFRAGMENT");
					break;

				case actionImages:
					Intent intent = new Intent(context, MultiImageDetailActivity.class);
					intent.putExtra("TIME_RECORD_ID", selectedRecord.getPrimeKey());
					getCalendarActivity().startActivity(intent);
					break;
				}

			}
		});

	}

	@Override
	public List<AgendaEvent> getCalendarEvents(LocalDateTime start, int numberOfDays) {
		List<AgendaEvent> events = new ArrayList<>();

		// The query runs from start to start plus numberOfDays; for example, Monday 00:00 with 7
		// days gives the following Monday 00:00.
		List<TimeRecord> records = getDataService().findRecordsBetween(start, start.plusDays(numberOfDays));

        Map<Long, Hdt> hdtMap = getDataService().getHdtMap();
		for (TimeRecord t : records) {
			// The hidden set is read again for each record, so a category hidden by the host drops
			// out on the next load.
			if (calendarHost.getHiddenCategoryIds().contains(t.getHdtId())) {
				continue;
			}
			Hdt hdt = hdtMap.get(t.getHdtId());
			// Records whose category is missing or has no title are left out of the calendar
			// entirely.
			if (hdt != null && hdt.getTitle() != null) {
				AgendaEvent event = new AgendaEvent();
				event.setPrimaryKey(t.getPrimeKey());
				event.setStartDate(t.getStart());
				event.setEndDate(t.getEnd());
				event.setDescription(t.getDescription());
				applyHdtColors(hdt, event);
				events.add(event);
			}
		}
		return events;

	}

	@Override
	public void onDateChanged(LocalDateTime selectedDate) {
		selectedTime = selectedDate;
		// The rounding interval comes from preferences and is applied before the day menu opens,
		// so "add record" starts at the rounded time.
		int interval = AppPreferences.getCalendarRoundConfig(getCalendarActivity());
		selectedTime = roundToInterval(selectedTime, interval);
		dayMenu.showIn(getFragmentManager());
	}

	@Override
	public void onRecordSelected(Long selectedRecordId) {

		Boolean hasImages = getDataService().hasTimeImages(selectedRecordId);
		selectedRecord = getDataService().findRecordById(selectedRecordId);

		if (hasImages) {
			// The contains check stops the images item from being added twice when two records
			// with images are selected one after another.
			if (!recordMenu.getItems().contains(imagesMenuItem)) {
				recordMenu.getItems().add(imagesMenuItem);
			}
		} else if (recordMenu.getItems().contains(imagesMenuItem)) {
			recordMenu.getItems().remove(imagesMenuItem);
		}

		hasWays = getDataService().hasTimeWays(selectedRecordId);
		if (hasWays) {
			// Map and speed are added and removed together, and the check is made only on the map
			// item. Added items are appended after edit and delete.
			if (!recordMenu.getItems().contains(mapMenuItem)) {
                recordMenu.getItems().add(mapMenuItem);
				recordMenu.getItems().add(speedMenuItem);
			}
		} else if (recordMenu.getItems().contains(mapMenuItem)) {
            recordMenu.getItems().remove(mapMenuItem);
			recordMenu.getItems().remove(speedMenuItem);
		}

		recordMenu.showIn(getFragmentManager());
	}

	@Override
	public void onTimeSelected(LocalDateTime selectedDate) {
		// The date and minutes come from the selection, but the hour is replaced with the current
		// hour; this time is not rounded, unlike in onDateChanged.
		selectedTime = selectedDate.withHourOfDay(LocalDateTime.now().getHourOfDay());

		dayMenu.showIn(getFragmentManager());
	}

	@Override
	public void onEventTouched(Long selectedRecordId) {
		// Touching an event skips the menu and opens the matching editor directly.
		hasWays = getDataService().hasTimeWays(selectedRecordId);

		if (hasWays) {
			MapTimeRecordPopup.newInstance(selectedRecordId).show(getFragmentManager(),
					"CREATE_FROM_STOPWATCH_withWay_DIALOG");
		} else {
			LocationTimeRecordPopup.newInstance(selectedRecordId).show(getFragmentManager(),
					"CREATE_FROM_STOPWATCH_DIALOG");
		}

	}

	@Override
	public void onRefreshRequested() {
		// Refresh is passed to the host, which reloads its calendar views.
		calendarHost.refreshUi();
	}

}
