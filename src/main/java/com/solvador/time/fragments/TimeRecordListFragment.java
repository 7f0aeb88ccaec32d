/*
 * Shows a dialog listing time records in one of three modes chosen by the arguments. An "id"
 * argument selects one category (hdt), plus its subcategories when a preference says so. A "time"
 * argument selects a one-day range, and no arguments lists every record. onCreateView loads and
 * sorts the records, binds them to the adapter, builds the context menu and shows the summary for
 * the mode. A row tap opens an edit popup, and a long press opens the context menu. Both set
 * selectedRecord and hasWay, which onContextMenuItem and the delete confirmation read later.
 * Saving reloads from the database, and deleting refreshes the summary and tells the host
 * activity.
 */
package com.solvador.time.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.MultiImageDetailActivity;
import com.solvador.time.R;
import com.solvador.time.TimeMapActivity;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.fragments.timerecord.LocationTimeRecordPopup;
import com.solvador.time.fragments.timerecord.MapTimeRecordPopup;
import com.solvador.time.fragments.timerecord.TimeRecordPopup;
import com.solvador.time.sort.TimeRecordStartComparator;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.DurationUtils;
import com.dravavik.commons.dialog.ItemListDialog;
import com.dravavik.commons.dialog.ListItem;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.DateFormats;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;

public class TimeRecordListFragment extends BaseDialogFragment implements TimeRecordPopup.RecordSavedListener {
	/**
	 * The list the adapter is built on. reloadRecords replaces the reference, so onRecordSaved
	 * refills the adapter explicitly.
	 */
	private List<TimeRecord> records;
	private TimeRecordAdapter adapter;
	private Hdt hdt;
	private TextView titleView;
	private TextView sumView;
	private ListItem mapMenuItem; 
	private ListItem speedMenuItem; 
	private ListItem imagesMenuItem; 

	private boolean hasWay;

	/**
	 * Ids given to the menu items and received back in onContextMenuItem.
	 */
	private final int MENU_EDIT = 1;
	private final int MENU_DELETE = 2;
	private final int MENU_MAP = 3;
	private final int MENU_SPEED = 6;
	private final int MENU_IMAGES = 7;
	/**
	 * Set by a row tap or long press; every context menu action and the delete confirmation act on
	 * it.
	 */
	TimeRecord selectedRecord;
	DateTimeFormatter timeFormatter = DateFormats.getTimeFormatter(true);
	private ItemListDialog contextMenu = null;
	/**
	 * Set in onCreate from the host activity.
	 */
	public OnRecordDeletedListener listener;
	/**
	 * Set only in day mode; rangeEnd is always one day after rangeStart.
	 */
	private LocalDateTime rangeStart = null;
	private LocalDateTime rangeEnd = null;
	/**
	 * The chosen category id, plus its child ids when the subcategory preference is on;
	 * reloadRecords queries with it.
	 */
	private List<Long> ids;

	public interface OnRecordDeletedListener {
		void onRecordDeleted(Long primeKey);
	}

	/**
	 * putLong unboxes hdtId, so passing null throws.
	 */
	public static TimeRecordListFragment newInstanceById(Long hdtId) {
		TimeRecordListFragment result = new TimeRecordListFragment();
		Bundle b = new Bundle();
		b.putLong("id", hdtId);
		result.setArguments(b);
		return result;
	}

	/**
	 * Stored as the ISO text of the LocalDateTime and parsed back in onCreateView to start the
	 * one-day range.
	 */
	public static TimeRecordListFragment newInstanceByTime(LocalDateTime dateTime) {
		TimeRecordListFragment result = new TimeRecordListFragment();
		Bundle b = new Bundle();
		b.putString("time", dateTime.toString());
		result.setArguments(b);
		return result;
	}

	private void setupViews(LinearLayout layout) {
		ListView lv = (ListView) layout.findViewById(R.id.m_lvTimeRecords);
		adapter = new TimeRecordAdapter(getActivity(), R.layout.timerecord_list_item, records);
		lv.setAdapter(adapter);
		titleView = (TextView) layout.findViewById(R.id.m_tvTimerecord_list_hdtTitle);
		sumView = (TextView) layout.findViewById(R.id.m_tvTimerecord_list_hdtsum);
		Button createNew = (Button) layout.findViewById(R.id.m_ibTimerecord_list_createNew);
		createNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateRecordClicked();
			}
		});
		Button btCancel = (Button) layout.findViewById(R.id.m_btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void showHdtSummary(Hdt hdt, List<TimeRecord> list) {
		Duration duration = DurationUtils.sumDurations(list);
		titleView.setText(hdt.getTitle());
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.tv_timelist_sum));
		sb.append(" ");
		sb.append(DateFormats.getDurationFormatter().print(duration.toPeriod()));
		if (hdt.getHourlyRate() != null) {
			// Uses whole minutes, so leftover seconds are dropped. For 90 minutes at a rate of 20:
			// hours = 1.5 and amount = 30, shown in the default locale's currency.
			Float hours = ((float) duration.getStandardMinutes()) / 60;
			float amount = hours * hdt.getHourlyRate();
			sb.append(" | ");
			sb.append(NumberFormat.getCurrencyInstance().format(amount));
		}
		sumView.setText(sb.toString());
	}

	private void showOverallSummary(List<TimeRecord> list) {
		Duration sum = DurationUtils.sumDurations(list);
		titleView.setText(getString(R.string.Overall));
		String title = getResources().getString(R.string.tv_timelist_sum);
		String durationText = DateFormats.getDurationFormatter().print(sum.toPeriod());
		sumView.setText(title + " " + durationText);
	}

	private void showDaySummary(LocalDateTime dateTime, List<TimeRecord> list) {
		// Passes the day's bounds along with the list, so DurationUtils can limit the sum to that
		// range.
		Duration sum = DurationUtils.sumDurationsBetween(rangeStart, rangeEnd, list);
		titleView.setText(DateFormats.getLongDateFormatter().print(dateTime));
		String title = getResources().getString(R.string.tv_timelist_sum);
		String durationText = DateFormats.getDurationFormatter().print(sum.toPeriod());
		sumView.setText(title + " " + durationText);
	}

	public static TimeRecordListFragment newInstance() {
		TimeRecordListFragment trlf = new TimeRecordListFragment();
		return trlf;
	}

	/**
	 * Edit and delete are always in the menu. Map, speed and images are only created here and are
	 * added or removed per record on long press.
	 */
	private void setupContextMenu() {
		contextMenu = new ItemListDialog();
		contextMenu.createItem(getResources(), R.string.timereocrd_list_contextmenu_edit, R.drawable.ctx_edit, MENU_EDIT);
		contextMenu.createItem(getResources(), R.string.timereocrd_list_contextmenu_delete, R.drawable.ctx_delete, MENU_DELETE);
		mapMenuItem = new ListItem(getResources(), R.string.ctx_TimeRecordMap, R.drawable.ctx_showmap, MENU_MAP);
		speedMenuItem = new ListItem(getResources(), R.string.ctx_speed, R.drawable.ctx_speed, MENU_SPEED);
		imagesMenuItem = new ListItem(getResources(), R.string.ctx_Images, R.drawable.ctx_showimage, MENU_IMAGES);
		contextMenu.setListener(new ItemListDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int id) {
				onContextMenuItem(id);
			}
		});
	}

	/**
	 * The mode is read from which fields are set; day mode queries with rangeStart and rangeEnd.
	 * The list is sorted again because each query returns a fresh list.
	 */
	private void reloadRecords() {
		if (hdt != null) {
			records = getDatabase().findRecordsByHdtIds(ids);
			showHdtSummary(hdt, records);
		}
		if (rangeStart != null) {
			// This query differs from the one used in onCreateView.
			records = getDatabase().findRecordsBetween(rangeStart, rangeEnd);
			showDaySummary(rangeStart, records);
		}
		if (rangeStart == null && hdt == null) {
			records = getDatabase().findAllRecords();
			showOverallSummary(records);
		}
		Collections.sort(records, new TimeRecordStartComparator());
	}

	private void onCreateRecordClicked() {
		// Category mode opens a new-record popup tied to the category.
		if (hdt != null) {
			LocationTimeRecordPopup.newInstanceForHdt(hdt.getPrimeKey()).show(getFragmentManager(), "CREATE_FROM_LIST_DIALOG_with_hdt");
		}
		if (rangeStart != null) {
			LocalDateTime now = new LocalDateTime();
			// Keeps the shown day but takes the current hour and minute, with a one-hour default
			// length. Viewing a day at 00:00 at a current time of 14:37 gives 14:37 to 15:37 on
			// that day.
			LocalDateTime start = rangeStart.withTime(now.getHourOfDay(), now.getMinuteOfHour(), 0, 0);
			LocationTimeRecordPopup.newInstanceForRange(start, start.plusHours(1)).show(getFragmentManager(), "CREATE_FROM_LIST_DIALOG_with_time");
		}
		if (hdt == null && rangeStart == null) {
			// With no mode, the new record starts now, truncated to the minute, and lasts one
			// hour.
			LocalDateTime now = new LocalDateTime().withSecondOfMinute(0).withMillisOfSecond(0);
			LocationTimeRecordPopup.newInstanceForRange(now, now.plusHours(1)).show(getFragmentManager(), "CREATE_FROM_LIST_DIALOG_with_hdt");
		}
	}

	@Override
	public String getScreenName() {
		return "TimeRecordList";
	};

	/**
	 * Acts on selectedRecord. hasWay comes from the last tap or long press, which picks the popup
	 * for editing.
	 */
	public void onContextMenuItem(int itemId) {
		switch (itemId) {
		case MENU_EDIT:
			if (hasWay) {
				
				MapTimeRecordPopup.newInstance(this.selectedRecord.getPrimeKey()).show(getFragmentManager(), "CREATE_FROM_STOPWATCH_withWay_DIALOG");
			} else {

				LocationTimeRecordPopup.newInstance(this.selectedRecord.getPrimeKey()).show(getFragmentManager(), "CREATE_FROM_STOPWATCH_DIALOG");
			}
			break;
		case MENU_DELETE:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialogTitle_delete);
			builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});

			builder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirmation removes the record from the list, the database and the adapter,
					// then recomputes the summary for the current mode from the remaining records.
					records.remove(selectedRecord);
					getDatabase().deleteTimeRecord(selectedRecord);
					adapter.remove(selectedRecord);
					if (hdt != null) {
						showHdtSummary(hdt, records);
					} else if (rangeStart != null) {
						showDaySummary(rangeStart, records);
					} else {
						showOverallSummary(records);
					}
					if (listener != null) {
						// selectedRecord is still referenced here to report its key after the
						// deletion.
						listener.onRecordDeleted(selectedRecord.getPrimeKey());
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case MENU_MAP:
			
			// The map activity starts only if the record has at least one way; otherwise nothing
			// happens.
			List<TimeWay> ways = getDatabase().findTimeWaysByRecordId(selectedRecord.getPrimeKey());
			if (ways != null && ways.size() > 0) {
				Intent otherActivity = new Intent(getActivity(), TimeMapActivity.class);
				otherActivity.putExtra("primeKey", selectedRecord.getPrimeKey());
				getActivity().startActivity(otherActivity);
			}
			
			break;
			
		case MENU_SPEED:
			
			SpeedDialogFragment.newInstance(selectedRecord.getPrimeKey()).show(getFragmentManager(), "SPEED_DIALOGFRAGMENT");
			
			break;
			
		case MENU_IMAGES:
			
			Intent otherActivity = new Intent(getActivity(), MultiImageDetailActivity.class);
			otherActivity.putExtra("TIME_RECORD_ID", selectedRecord.getPrimeKey());
			getActivity().startActivity(otherActivity);

			break;

		}
	}

	@Override
	public void onRecordSaved(TimeRecord record) {
		reloadRecords();
		adapter.replaceRecords(records);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means any host other than MultiDayCalendarActivity throws a ClassCastException
		// here.
		listener = (MultiDayCalendarActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() == null) {
			records = getDatabase().findAllRecords();
		} else {
			if (getArguments().containsKey("id")) {
				Long id = getArguments().getLong("id");
				hdt = getDatabase().findHdtById(id);
				
				ids = new ArrayList<Long>();
				ids.add(id);
				
				// also include the records of subcategories
				if (AppPreferences.isAddSubcategoryTimeRecords(getActivity())) {
					// Appends the ids of the category's children, found in the full category list,
					// to ids.
					DurationUtils.collectChildIds(getDatabase().listAllHdts(), id, ids);
				}
				
				records = getDatabase().findRecordsByHdtIds(ids);
			}
			if (getArguments().containsKey("time")) {
				rangeStart = LocalDateTime.parse(getArguments().getString("time"));
				// The range covers exactly one day from the parsed time; a time of 00:00 gives
				// 00:00 to 00:00 on the next day.
				rangeEnd = rangeStart.plusDays(1);
				records = getDatabase().findRecordsInPeriod(rangeStart, rangeEnd);
			}
		}
		// Orders rows by record start as defined by TimeRecordStartComparator.
		Collections.sort(records, new TimeRecordStartComparator());
		final LayoutInflater localInflater = inflater.cloneInContext(getActivity());
		LinearLayout layout = (LinearLayout) localInflater.inflate(R.layout.timerecord_list, null);
		setupViews(layout);
		setupContextMenu();
		if (hdt != null) {
			showHdtSummary(hdt, records);
		}
		if (rangeStart != null) {
			showDaySummary(rangeStart, records);
		}
		// Only the no-argument case gets the overall summary; the other branches set their own.
		if (getArguments() == null)
		{
			showOverallSummary(records);
		}
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		layout.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));
		return layout;
	}

	private class TimeRecordAdapter extends ArrayAdapter<TimeRecord> {
		public TimeRecordAdapter(Context context, int textViewResourceId, List<TimeRecord> list) {
			super(context, textViewResourceId, list);
		}

		/**
		 * Clears and adds one at a time, so the adapter's own list ends up holding the new records
		 * in the given order.
		 */
		public void replaceRecords(List<TimeRecord> list) {
			clear();
			for (TimeRecord r : list) {
				add(r);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row when there is one; otherwise a new row is inflated.
			View view = convertView;
			if (view == null) {
				LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.timerecord_list_item, null);
			}
			final TimeRecord record = getItem(position);
			if (record != null) {
				// The tag carries the row's current record, so the handlers below always act on
				// the record last bound to this view, even after recycling.
				view.setTag(record);
				View vColor = view.findViewById(R.id.vColor);
				TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
				TextView tvStart = (TextView) view.findViewById(R.id.tvTime);
				TextView tvTitle = (TextView) view.findViewById(R.id.tvDesc);
				TextView tvAddress = (TextView) view.findViewById(R.id.tvAdress);
				TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
				// Any exception while colouring is printed and ignored, so the row still renders
				// without the category colour.
				try {
					if (record.getCategory() != null && record.getCategory().getColor() != null)
						vColor.setBackgroundColor(record.getCategory().getColor());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				StringBuilder sb = new StringBuilder();
				// toDateTime with UTC keeps the local field values, so the printed date is the
				// record's own calendar date.
				sb.append(DateFormats.formatDate(record.getStart().toDateTime(DateTimeZone.UTC)));
				// A second date line is added when start and end fall on different days of the
				// year. For example, 23:00 to 01:00 the next day shows both dates.
				if (record.getStart().getDayOfYear() != record.getEnd().getDayOfYear()) {
					sb.append(" - \n");
					sb.append(DateFormats.formatDate(record.getEnd().toDateTime(DateTimeZone.UTC)));
				}
				tvDate.setText(sb.toString());
				String timeRangeString = DateFormats.formatTimeRange(record.getStart(), record.getEnd());
				tvStart.setText(timeRangeString);
				Duration dur = record.getDuration();
				PeriodFormatter formatter = DateFormats.getDurationFormatter();
				String durationStr = formatter.print(dur.toPeriod());
				tvDuration.setText(durationStr);
				if (record.getDescription() != null && !record.getDescription().equals("")) {
					tvTitle.setText(record.getDescription());
					tvTitle.setVisibility(TextView.VISIBLE);
				} else {
					tvTitle.setVisibility(TextView.GONE);
				}
				// Queries the database on every bind to show the record's address, or hides the
				// line when there is no location.
				TimeLocation l = getDatabase().findTimeLocationByRecordId(record.getPrimeKey());
				if (l != null) {
					tvAddress.setText(l.getAddressLine());
					tvAddress.setVisibility(TextView.VISIBLE);
				} else {
					tvAddress.setVisibility(TextView.GONE);
				}

				// Highlights the row while pressed and clears it on release or cancel. Returning
				// false lets the click and long-click listeners still fire.
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(getResources().getColor(AppTheme.getCurrent(getActivity()).getTertiaryColor()));
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(getResources().getColor(R.color.transparentColor));
							break;
						case MotionEvent.ACTION_CANCEL:
							v.setBackgroundColor(getResources().getColor(R.color.transparentColor));
							break;
						}
						return false;
					}
				});
				// Adjusts the shared menu to this record before showing it. Images is added only
				// when the record has images. Map and speed are added or removed together, keyed
				// on whether map is already present, so neither is added twice.
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						selectedRecord = (TimeRecord) v.getTag();
						Long id = selectedRecord.getPrimeKey();
						
						if(getDatabase().hasTimeImages(id)){
							if(!contextMenu.getItems().contains(imagesMenuItem)){
								contextMenu.getItems().add(imagesMenuItem);
							}
						}else{
							if(contextMenu.getItems().contains(imagesMenuItem)){
								contextMenu.getItems().remove(imagesMenuItem);
							}
							
						}
						
						hasWay = getDatabase().hasTimeWays(id);

						if (hasWay) {
							if(!contextMenu.getItems().contains(mapMenuItem)){
								
								contextMenu.getItems().add(mapMenuItem);
								contextMenu.getItems().add(speedMenuItem);
							}
						} else {
							if(contextMenu.getItems().contains(mapMenuItem)){
								contextMenu.getItems().remove(mapMenuItem);
								contextMenu.getItems().remove(speedMenuItem);
							}
						}
						
						contextMenu.showIn(getFragmentManager());

						// Returning true consumes the long press, so the tap listener does not
						// also open an edit popup.
						return true;
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						selectedRecord = (TimeRecord) v.getTag();
						
						Long id = selectedRecord.getPrimeKey();
						
						// A record with recorded ways is edited in the map popup; all others use
						// the location popup.
						hasWay = getDatabase().hasTimeWays(id);
						if(hasWay)
						{
						    MapTimeRecordPopup.newInstance(selectedRecord.getPrimeKey()).show(getFragmentManager(), "CREATE_FROM_STOPWATCH_withWay_DIALOG");
						}
						else
						{
							LocationTimeRecordPopup.newInstance(selectedRecord.getPrimeKey()).show(getFragmentManager(), "CREATE_FROM_STOPWATCH_DIALOG");
						}
					
					}
				});
			}
			return view;
		}
	}
}
