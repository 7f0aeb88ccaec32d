/*
 * A form view for one time entry. It binds start and end date pickers, start and end time pickers,
 * an autocompleting description field and a read-only title field from one inflated layout. The
 * pickers and the description field are public, so callers can read them directly, and setStart
 * and setEnd split a LocalDateTime across the date and time pickers. The assign button only
 * forwards clicks to an optional listener.
 */
package com.solvador.time.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solvador.time.R;
import com.dravavik.commons.controls.DateEditText;
import com.dravavik.commons.controls.TimeEditText;

import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeControl extends LinearLayout {
	private ImageButton assignButton;
	private EditText hdtTitle;
	private DateTimeFormatter dateFormatter = DateTimeFormat.longDate();
	private DateTimeFormatter timeFormatter = null;
	public DateEditText startDate;
	public DateEditText endDate;
	public TimeEditText startTime;
	public TimeEditText endTime;
	public AutoCompleteTextView description;
	public Long hdtId;
	/**
	 * May stay null, in which case a click on the assign button does nothing.
	 */
	public OnAssignListener assignListener;

	public TimeControl(Context context) {
		super(context);
		initView(context);
	}

	public TimeControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.timecontrol, null);
		addView(view);
		bindViews(view);
	}

	private void bindViews(LinearLayout view) {
		startTime = (TimeEditText) view.findViewById(R.id.m_etStartTime);
		endTime = (TimeEditText) view.findViewById(R.id.m_etEndTime);
		startDate = (DateEditText) view.findViewById(R.id.m_etStartDate);
		endDate = (DateEditText) view.findViewById(R.id.m_etEndDate);

		// The picker controls take their dialog titles from string resources here, so these must
		// be set after the views are found.
		startDate.dialogTitle = getContext().getString(R.string.pick_date);
		endDate.dialogTitle = getContext().getString(R.string.pick_date);
		startTime.dialogTitle = getContext().getString(R.string.pick_time);
		endTime.dialogTitle = getContext().getString(R.string.pick_time);
		description = (AutoCompleteTextView) view.findViewById(R.id.m_etDescription);
		hdtTitle = (EditText) view.findViewById(R.id.m_etHdt_readonly);
		assignButton = (ImageButton) view.findViewById(R.id.m_ibtAssign_hdt);
		// bind the events
		assignButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (assignListener != null) {
					assignListener.onAssign();
				}

			}
		});
	}

	public String getDescription() {
		return description.getText().toString();

	}

	public void setDescription(String description) {
		// A null description is ignored and the current text is kept, while an empty string does
		// clear it.
		if (description != null) {
			this.description.setText(description);
		}
	}

	public void setEnd(LocalDateTime end) {
		// The date part goes to the date picker and the time-of-day part to the time picker, so
		// both must be set for the entry to be complete.
		endDate.setDate(end.toLocalDate());
		endTime.setTime(end.toLocalTime());
	}

	public void setHdtId(Long hdtId) {
		this.hdtId = hdtId;

	}

	public void setHdtTitle(String hdtTitle) {
		this.hdtTitle.setText(hdtTitle);
	}

	public void setLastDescriptions(List<String> items) {
		// Each call replaces the previous suggestion adapter and shows each string in the
		// autocomplete_item row layout.
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), R.layout.autocomplete_item, items);
		description.setAdapter(aa);

	}

	public void setStart(LocalDateTime start) {
		startDate.setDate(start.toLocalDate());
		startTime.setTime(start.toLocalTime());
	}

	public void setTimeFormatter(DateTimeFormatter formatter) {
		this.timeFormatter = formatter;

	}

	/**
	 * Callback used when the user taps the assign button.
	 */
	public interface OnAssignListener {
		public void onAssign();
	}

}
