/*
 * Shows a dialog for creating or editing a time record whose third tab holds a location control.
 * The static factories put either a prime key, or start and end strings plus an optional category
 * id, into the arguments bundle. onCreateView reads those arguments to load an existing record
 * with its stored location, or to build a new record and start a location search. Once the base
 * class has saved the record, afterRecordSaved swaps the stored location for the control's result
 * when it has a fix. Commit and cancel both stop location updates before the base class acts.
 */
package com.solvador.time.fragments.timerecord;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.solvador.time.R;
import com.solvador.time.controls.LocationControl;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.dravavik.commons.theme.AppTheme;

import org.joda.time.LocalDateTime;

public class LocationTimeRecordPopup extends TimeRecordPopup {

	/**
	 * Assigned in setupTabContent, which setupTabs calls from onCreateView; it is null before the
	 * view exists, hence the null checks in onCommit and onCancel.
	 */
	private LocationControl locationControl;

	/**
	 * Creates a popup for the given TimeRecord
	 * 
	 * @param primeKey
	 *            the prime key of the {@link TimeRecord} which will be shown by
	 *            the popup
	 */
	public static LocationTimeRecordPopup newInstance(Long primeKey) {
		LocationTimeRecordPopup instance = new LocationTimeRecordPopup();
		Bundle b = new Bundle();
		// putLong takes a primitive, so the Long is unboxed here and callers must pass a non-null
		// key.
		b.putLong("primeKey", primeKey);
		instance.setArguments(b);
		return instance;
	}

	/**
	 * Creates a popup to create a timerecord for the given HDT defaulting the
	 * start-date to NOW and end-date to NOW + 1 hour
	 * 
	 * @param hdtId
	 *            to relate the timerecord to
	 */
	public static LocationTimeRecordPopup newInstanceForHdt(Long hdtId) {
		LocationTimeRecordPopup instance = new LocationTimeRecordPopup();
		LocalDateTime now = new LocalDateTime();
		Bundle b = new Bundle();
		b.putLong("hdtid", hdtId);
		// Both times are stored as LocalDateTime ISO strings and parsed back with
		// LocalDateTime.parse in onCreateView; for example, now 09:15 gives an end of 10:15.
		b.putString("start", now.toString());
		b.putString("end", now.plusHours(1).toString());
		instance.setArguments(b);
		return instance;
	}

	/**
	 * Create a popup to create a timerecord for the given start- and end-date
	 * 
	 * @param start
	 *            of the timerecord
	 * @param end
	 *            of the timerecord
	 */
	public static LocationTimeRecordPopup newInstanceForRange(
			LocalDateTime start, LocalDateTime end) {
		LocationTimeRecordPopup instance = new LocationTimeRecordPopup();
		Bundle b = new Bundle();
		// The order of start and end is not checked here; save() rejects a start that is not
		// before the end.
		b.putString("start", start.toString());
		b.putString("end", end.toString());
		instance.setArguments(b);
		return instance;
	}

	@Override
	public String getScreenName() {
		return "TimeRecord";
	}

	/**
	 * Uses the {@link LocationControl} for location management of the current
	 * {@link TimeRecord} as content of the given tab.
	 */
	@Override
	protected void setupTabContent(TabHost.TabSpec tab,
			LinearLayout layout) {
		// The tab3 view becomes the third tab's content and is cast to LocationControl, so the
		// layout must declare that control type under this id.
		tab.setContent(R.id.tab3);
		locationControl = (LocationControl) layout.findViewById(R.id.tab3);
	}

	@Override
	protected void afterRecordSaved(TimeRecord record) {
		// save() passes the same object it holds in timeRecord, so the key used here is the one
		// from the record returned by saveTimeRecord. Without a fix, any previously stored
		// location is left untouched.
		if (locationControl.hasFix) {
			TimeLocation l = locationControl.getResult();
			l.setTimeRecordId(timeRecord.getPrimeKey());
			// The location found for this record is deleted before the new one is saved, so the
			// record is not left holding the old location next to the new one.
			getDatabase().deleteTimeLocation(getDatabase().findTimeLocationByRecordId(
					l.getTimeRecordId()));
			getDatabase().saveTimeLocation(l);
		}
	}

	@Override
	protected void onCommit() {
		if (locationControl != null) {
			// Updates stop before super.onCommit runs, because that call may save and dismiss the
			// dialog.
			locationControl.stopLocationUpdates();
		}
		super.onCommit();

	}

	@Override
	protected void onCancel() {
		if (locationControl != null) {
			locationControl.stopLocationUpdates();
		}
		super.onCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("REMEMBER_PATH")) {
				// The path of a picked image survives recreation, and onCreateView re-applies it
				// through onImageTapped.
				imageUrl = savedInstanceState.getString("REMEMBER_PATH");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflating with a clone bound to the activity gives the views the activity's context and
		// theme.
		LayoutInflater localInflater = inflater.cloneInContext(getActivity());

		LinearLayout popupLayout = (LinearLayout) localInflater.inflate(
				R.layout.create_time_record_popup, null);

		setupTabs(popupLayout);

		// Whether primeKey is present decides between editing a stored record and creating a new
		// one.
		if (getArguments().containsKey("primeKey")) {
			// open existing record
			Long recordId = getArguments().getLong("primeKey");
			timeRecord = getDatabase().findRecordById(recordId);
			camControl.setImageViewMode(timeRecord.getImageUrl());
			locationControl.setLocation(getDatabase().findTimeLocationByRecordId(timeRecord.getPrimeKey()));
			setTitle(getResources().getString(R.string.TimeRecordPopup_Title_edit));

		} else {
			// create new record
			setTitle(getResources().getString(R.string.TimeRecordPopup_Title_createNew));
			// These are fallbacks for when start or end is missing from the arguments; both
			// factories for new records set both keys.
			final LocalDateTime now = new LocalDateTime();
			final LocalDateTime startDefault = now;
			final LocalDateTime endDate = now.plusHours(1);
			// hdtId stays null for newInstanceForRange, and fillControls then tries the user's
			// default category.
			Long hdtId = null;
			if (getArguments().containsKey("hdtid")) {
				hdtId = getArguments().getLong("hdtid");
			}

			LocalDateTime start = startDefault;
			LocalDateTime end = endDate;

			// Both keys are required; if only one is present, both defaults are kept.
			if (getArguments().containsKey("start")
					&& getArguments().containsKey("end")) {
				start = LocalDateTime.parse(getArguments().getString("start"));
				end = LocalDateTime.parse(getArguments().getString("end"));
			}

			timeRecord = new TimeRecord();
			timeRecord.setStart(start);
			timeRecord.setEnd(end);
			timeRecord.setHdtId(hdtId);
			locationControl.startLocationSearch();

		}

		fillControls(timeRecord);

		// After recreation, this restores the picked image and switches to the photo tab.
		if (imageUrl != null) {
			onImageTapped(imageUrl);
		}

		// The dialog has no system title, keeps the keyboard hidden, is not dismissed by outside
		// touches, and uses a transparent window so the layout's themed background is what shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		popupLayout.setBackgroundDrawable(getResources().getDrawable(
				AppTheme.getCurrent(getActivity()).getPopupBackground()));
		return popupLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (imageUrl != null) {
			// The key must match the one read back in onCreate.
			outState.putString("REMEMBER_PATH", imageUrl);
		}
		super.onSaveInstanceState(outState);
	}

}
