/*
 * Shows a dialog for picking a date range and, optionally, a set of excluded category ids from a
 * category tree. Both factories drop the time of day, store start and end as ISO date strings, and
 * default a missing range to the current month. Only the filtered factory adds the "filter" long
 * array. onCreateView reads these arguments back and builds the tree only when "filter" is
 * present. The month buttons keep the end on the last day of the start's month, and commit reports
 * both dates at midnight to the listener set through setOnRangeSelectedListener, then closes.
 */
package com.solvador.time.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvador.time.R;
import com.dravavik.commons.controls.DateEditText;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.treeview.TreeView;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class DateRangePickerFragment extends BaseDialogFragment {
	private DateEditText startDateEdit, endDateEdit;
	private OnRangeSelectedListener listener;
	public interface OnRangeSelectedListener {
		void onRangeSelected(LocalDateTime start, LocalDateTime end, Set<Long> filter);
	}

	public static DateRangePickerFragment newInstance(LocalDateTime start, LocalDateTime end, String title) {
		if (start == null) {
			// The default start is the first day of the current month at 00:00.
			start = new LocalDateTime().withDayOfMonth(1).withTime(0, 0, 0, 0);
		}
		if (end == null) {
			// For a start on the 15th of March this gives the 31st of March, so the default end is
			// inclusive.
			end = start.dayOfMonth().withMaximumValue().withTime(0, 0, 0, 0);
		}
		if (title == null) {
			title = "";
		}
		DateRangePickerFragment result = new DateRangePickerFragment();
		Bundle bdl = new Bundle();
		bdl.putString("title", title);
		// Only the date part is kept, so any time on start or end is lost; onCreateView parses
		// these strings back with LocalDate.parse.
		bdl.putString("start", start.toLocalDate().toString());
		bdl.putString("end", end.toLocalDate().toString());
		result.setArguments(bdl);
		return result;
	}

	public static DateRangePickerFragment newInstanceWithFilter(LocalDateTime start, LocalDateTime end, Set<Long> lstCancelled, String title) {
		if (start == null) {
			start = new LocalDateTime().withDayOfMonth(1).withTime(0, 0, 0, 0);
		}
		if (end == null) {
			end = start.dayOfMonth().withMaximumValue().withTime(0, 0, 0, 0);
		}
		if (title == null) {
			title = "";
		}
		if (lstCancelled == null) {
			lstCancelled = new HashSet<Long>();
		}
		DateRangePickerFragment result = new DateRangePickerFragment();
		Bundle bdl = new Bundle();
		bdl.putString("start", start.toLocalDate().toString());
		bdl.putString("end", end.toLocalDate().toString());
		bdl.putString("title", title);
		// A Bundle cannot hold a Set<Long>, so the ids are copied into a primitive array in the
		// set's iteration order. An empty set still writes the key, so the tree is still built.
		long catids[] = new long[lstCancelled.size()];
		int i = 0;
		for (long catid : lstCancelled) {
			catids[i++] = catid;
		}
		bdl.putLongArray("filter", catids);

		result.setArguments(bdl);
		return result;

	}

	@Override
	public String getScreenName() {
		return "TimePicker";
	}

	public void setOnRangeSelectedListener(OnRangeSelectedListener popup) {
		this.listener = popup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen density is read here because TreeBuilder needs it; until onCreate runs the
		// field keeps 1.0.
		density = getResources().getDisplayMetrics().density;
	}

	private TreeView treeView;
	private float density = 1.0F;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LocalDate start = null, end = null;
		String title = null;
		Set<Long> lstCancelled = null;
		// the category tree is only set up when a filter was passed
		boolean skipCategoryTree = false;
		if (getArguments() != null) {
			// Whether the key is present decides the mode, not its contents: an empty array still
			// turns on the tree with nothing excluded.
			if (getArguments().containsKey("filter")) {
				long catids[] = getArguments().getLongArray("filter");
				lstCancelled = new HashSet<Long>();
				for (int i = 0; i < catids.length; i++) {
					lstCancelled.add(catids[i]);
				}
				skipCategoryTree = false;
			} else {
				skipCategoryTree = true;
			}
			if (getArguments().containsKey("title")) {
				title = getArguments().getString("title");
			}
			if (getArguments().containsKey("start")) {
				start = LocalDate.parse(getArguments().getString("start"));
			}
			if (getArguments().containsKey("end")) {
				end = LocalDate.parse(getArguments().getString("end"));
			}
		} else {
			skipCategoryTree = true;
		}
		// Clones the inflater with the activity as its context, so the inflated views get the
		// activity's theme.
		final LayoutInflater localInflater = inflater.cloneInContext(getActivity());

		LinearLayout main = null;
		main = (LinearLayout) localInflater.inflate(R.layout.time_range_popup, null);
		TextView tvTitle = (TextView) main.findViewById(R.id.tv_title);
		Button btCommit = (Button) main.findViewById(R.id.m_bt_TimePickerPopup_Commit);
		Button btClose = (Button) main.findViewById(R.id.m_bt_TimePickerPopup_Cancel);
		ImageButton back = (ImageButton) main.findViewById(R.id.m_ibtBack);
		ImageButton current = (ImageButton) main.findViewById(R.id.m_ibtCurrent);
		ImageButton forward = (ImageButton) main.findViewById(R.id.m_ibtForward);
		RelativeLayout rl_month_navigation = (RelativeLayout) main.findViewById(R.id.rl_month_navigation);
		rl_month_navigation.setBackgroundColor(getResources().getColor(AppTheme.getCurrent(getActivity()).getPrimaryColor()));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snaps to the 1st of the month and steps back one month; the end becomes start
				// plus one month minus one day. A start on the 20th of a month gives the 1st of
				// the previous month, and an end on that month's last day.
				startDateEdit.setDate(startDateEdit.getDate().withDayOfMonth(1).minusMonths(1));
				endDateEdit.setDate(startDateEdit.getDate().plusMonths(1).minusDays(1));
			}
		});

		current.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the 1st of today's month and ends on that month's last day.
				startDateEdit.setDate(new LocalDate().withDayOfMonth(1));
				endDateEdit.setDate(startDateEdit.getDate().plusMonths(1).minusDays(1));
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps one month forward from the 1st of the current start's month, so a
				// mid-month start is snapped to a month boundary.
				startDateEdit.setDate(startDateEdit.getDate().withDayOfMonth(1).plusMonths(1));
				endDateEdit.setDate(startDateEdit.getDate().plusMonths(1).minusDays(1));
			}
		});
		if (title != null) {
			tvTitle.setText(title);
		}

		// treeView is assigned only in this branch. Without a filter it stays null, and commit
		// then passes a null filter instead of an empty set.
		if (skipCategoryTree == false) {
			treeView = (TreeView) main.findViewById(R.id.tvMain);
			treeView.setCancelledIds(lstCancelled);
			TreeBuilder tb = new TreeBuilder(density, getDatabase());
			tb.buildTree();
			treeView.setNodes(tb.nodes, tb.onlyRoots);
		}

		startDateEdit = (DateEditText) main.findViewById(R.id.m_etStartDate);
		endDateEdit = (DateEditText) main.findViewById(R.id.m_etEndDate);
		startDateEdit.setDate(start);
		endDateEdit.setDate(end);

		btCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The end is returned as the start of the chosen end date; the callers add the day.
					listener.onRangeSelected(startDateEdit.getDate().toLocalDateTime(LocalTime.MIDNIGHT), endDateEdit.getDate().toLocalDateTime(LocalTime.MIDNIGHT), treeView == null ? null : treeView.getCancelledIds());
				}
				// The dialog closes even when no listener is set, so the choice is then discarded.
				dismiss();
			}
		});

		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Removes the dialog's title bar and clears its window background, so the themed popup
		// background set on main below is the only frame shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		main.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));
		return main;
	}
}
