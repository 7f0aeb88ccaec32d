/*
 * Edits one Pause whose start and end are minutes of the day. Which factory was used decides the
 * mode: a "pauseId" argument loads an existing pause, otherwise a new pause is made for the
 * "hdtId" argument, starting now and lasting an hour. On commit the picker values are turned into
 * minutes and checked by isValidRange, both for order and against the other pauses of the same
 * hdt; a valid pause is saved and the listener is told whether it was added or updated. On an
 * invalid range an alert is shown and the dialog stays open.
 */
package com.solvador.time.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvador.time.R;
import com.solvador.time.entities.Pause;
import com.dravavik.commons.theme.AppTheme;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A dialog to edit or create pauses
 */
public class PauseEditDialog extends BaseDialogFragment {
	/**
	 * Creates a new dialog for the Hdt with the given id
	 * 
	 * @param id
	 * 			The id of a Hdt
	 * @return
	 * 			A dialog to add a new Pause entry
	 */
	public static PauseEditDialog newInstanceForHdt(Long id) {
		// Create mode is chosen just because "pauseId" is missing, since onCreateView tests only
		// for that key.
		PauseEditDialog dialog = new PauseEditDialog();
		Bundle bundle = new Bundle();
		bundle.putLong("hdtId", id);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Creates a new dialog for the Pause with the given id
	 * 
	 * @param id
	 * 			The id of a Pause
	 * @return
	 * 			A dialog to edit the entry with the given id
	 */
	public static PauseEditDialog newInstanceForPause(Long id) {
		PauseEditDialog dialog = new PauseEditDialog();
		Bundle bundle = new Bundle();
		bundle.putLong("pauseId", id);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Kept as fields so the commit handler can read the chosen times.
	 */
	TimePicker startPicker, endPicker;
	/**
	 * Set in onCreateView; isValidRange reads its hdt id and key, so it can only run after the
	 * view exists.
	 */
	Pause pause = null;

	/**
	 * The listener to handle updates to the pause list
	 */
	public OnPauseChangeListener listener;

	@Override
	public String getScreenName() {
		return "Pause";
	}

	/**
	 * Accepts start < end only when the range touches no other pause of the same hdt. The three
	 * tests cover an existing pause holding the range, an existing start inside it and an existing
	 * end inside it, which together catch every overlap. Bounds are inclusive, so touching counts:
	 * an existing 720 to 750 pause rejects a new 750 to 780 one.
	 */
	protected boolean isValidRange(Long start, Long end) {
		if (start.compareTo(end) < 0) {
			List<Pause> existingPauses = getDatabase().findPausesByHdtId(pause.getHdtId());
			for (Pause p : existingPauses) {
				// Skips the pause being edited; a new pause has a null key, so for it no entry is
				// skipped.
				if (p.getPrimeKey() != null && p.getPrimeKey().equals(pause.getPrimeKey())) {
					continue;
				}

				long s = p.getStart();
				long e = p.getEnd();
				if (s <= start && e >= end) {
					showInvalidPauseAlert();
					return false;
				}
				if (s >= start && s <= end) {
					showInvalidPauseAlert();
					return false;
				}
				if (e >= start && e <= end) {
					showInvalidPauseAlert();
					return false;
				}
			}
			return true;
		} else {
			// start >= end is rejected, so equal times and ranges over midnight fail, e.g. 23:30
			// to 00:30 gives 1410 and 30.
			showInvalidTimeAlert();
			return false;
		}
	}

	/**
	 * Both alerts only inform the user; their one button just closes the alert.
	 */
	protected void showInvalidTimeAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_invalidTimeConfiguraiton_title);
		builder.setMessage(R.string.dialog_invalidTimeConfiguraiton_message);
		builder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void showInvalidPauseAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.invalid_pause_configuration_title);
		builder.setMessage(R.string.invalid_pause_configuration_message);
		builder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater li = inflater.cloneInContext(this.getActivity());
		final LinearLayout v = (LinearLayout) li.inflate(R.layout.pause_popup, null);

		startPicker = (TimePicker) v.findViewById(R.id.tp_Start);
		endPicker = (TimePicker) v.findViewById(R.id.tp_End);
		TextView titleView = (TextView) v.findViewById(R.id.m_tvPause_Title);

		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);

		// The "pauseId" key selects edit mode and loads the stored pause to fill both pickers.
		if (getArguments().containsKey("pauseId")) {
			Long pauseId = getArguments().getLong("pauseId");
			pause = this.getDatabase().findPauseById(pauseId);

			startPicker.setCurrentHour(pause.getStartHour());
			startPicker.setCurrentMinute(pause.getStartMinute());
			endPicker.setCurrentHour(pause.getEndHour());
			endPicker.setCurrentMinute(pause.getEndMinute());

			titleView.setText(R.string.edit_pause);
		}else{
			titleView.setText(R.string.new_pause);

			Long hdtId = getArguments().getLong("hdtId");
			pause = new Pause();
			// Uses the current minute of the day, e.g. 14:20 gives 860, with end 920; a start
			// after 23:00 gives an end past 1439.
			pause.setStart((long)new DateTime().getMinuteOfDay());
			pause.setEnd(pause.getStart() + 60);
			pause.setHdtId(hdtId);

			startPicker.setCurrentHour(pause.getStartHour());
			startPicker.setCurrentMinute(pause.getStartMinute());
			endPicker.setCurrentHour(pause.getEndHour());
			endPicker.setCurrentMinute(pause.getEndMinute());
		}

		Button commitButton = (Button) v.findViewById(R.id.m_bt_Commit);
		Button cancelButton = (Button) v.findViewById(R.id.m_bt_Cancel);

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Read before savePause, so the callback reflects whether the pause had a key
				// before it was saved.
				boolean isNew = pause.getPrimeKey() == null;
				// Converts picker time to minutes of the day, e.g. 13:45 gives 13 * 60 + 45 = 825.
				long start = startPicker.getCurrentHour() * 60 + startPicker.getCurrentMinute();
				long end = endPicker.getCurrentHour() * 60 + endPicker.getCurrentMinute();
				// The new times are written to the pause only after the check, so a rejected range
				// leaves the pause unchanged.
				if(isValidRange(start, end)){
					pause.setStart(start);
					pause.setEnd(end);

					getDatabase().savePause(pause);

					// The listener is set by the caller after show and may be null.
					if(listener != null){
						if(isNew){
							listener.onPauseAdded(pause);
						}else{
							listener.onPauseUpdated(pause);
						}
					}
					
					PauseEditDialog.this.dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PauseEditDialog.this.dismiss();
			}
		});

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		v.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));

		return v;
	}

	/**
	 * The listener handling updates to the pauses list
	 */
	public interface OnPauseChangeListener {

		/**
		 * Called after a pause that had no key yet was saved
		 * 
		 * @param pause
		 * 			The saved pause
		 */
		public void onPauseAdded(Pause pause);

		/**
		 * Called after a pause that already had a key was saved
		 * 
		 * @param pause
		 * 			The saved pause
		 */
		public void onPauseUpdated(Pause pause);

	}
}
