/*
 * Shows one category, loaded by the id argument: its title, the summed time of its records in a
 * chosen calendar month and, when it has a maximum-hours value, its overall total against that
 * target. onCreateView loads the Hdt, binds the view fields and then fills them through
 * updateMonth and updateSollIst. The back and forward buttons move currentMonth by one month and
 * rerun only updateMonth, so the target table is computed once per view. Both sums also count
 * records of child categories when the subcategory preference is on.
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
import android.widget.TextView;

import com.solvador.time.R;
import com.solvador.time.entities.Hdt;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.DurationUtils;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.DateFormats;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

/**
 * A dialog to display detailed information about a specific Hdt
 */
public class CategoryInfoDialog extends BaseDialogFragment {
	private TextView sumView;
	private TextView sollView;
	private TextView diffView;
	private LinearLayout sollIstTable;
	private TextView monthLabel;
	private TextView monthlySumView;
	private Hdt hdt;

	/**
	 * Starts at the time of construction; only its year and month are used, because getMonthStart
	 * cuts off the rest.
	 */
	private LocalDateTime currentMonth = new LocalDateTime();

	/**
	 * Creates a new dialog instance for the given id
	 * 
	 * @param id
	 * 			The id of the hdt shown
	 * @return
	 * 			The dialog to display
	 */
	public static CategoryInfoDialog newInstance(Long id) {
		// The id goes into the arguments bundle under "id", which onCreateView reads back; putLong
		// unboxes it, so it must not be null.
		CategoryInfoDialog dialog = new CategoryInfoDialog();
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Displays the current month and sum for this hdt
	 */
	private void updateMonth(){
		String month = currentMonth.monthOfYear().getAsText();
		int year = currentMonth.getYear();
		monthLabel.setText(month + " " + year);


		// The range runs from the first of the month at midnight up to the first of the next month
		// at midnight.
		LocalDateTime from = this.getMonthStart();
		LocalDateTime to = this.getMonthEnd();
		List<Long> ids = new ArrayList<Long>();
		// The list always starts with this category's own key; child keys are only appended after
		// it.
		ids.add(hdt.getPrimeKey());
		
		if(AppPreferences.isAddSubcategoryTimeRecords(this.getActivity())) {
			// collectChildIds walks the full category list from this key and adds the keys it
			// finds to ids.
			DurationUtils.collectChildIds(getDatabase().findAllHdts(), hdt.getPrimeKey(), ids);
		}
		
		Duration sum = DurationUtils.sumDurations(this.getDatabase().findRecordsByHdtIdsBetween(ids, from, to));
		monthlySumView.setText(DateFormats.getDurationFormatter().print(sum.toPeriod()));
	}

	/**
	 * Compares the total of all records, with no date range, against the maxHours target, or hides
	 * the table when there is no target.
	 */
	private void updateSollIst(){
		if(hdt.getMaxHours() != null){
			List<Long> ids = new ArrayList<Long>();
			ids.add(hdt.getPrimeKey());
			
			if(AppPreferences.isAddSubcategoryTimeRecords(this.getActivity())) {
				DurationUtils.collectChildIds(getDatabase().findAllHdts(), hdt.getPrimeKey(), ids);
			}
			
			Duration sum = DurationUtils.sumDurations(this.getDatabase().findRecordsByHdtIds(ids));

			sumView.setText(DateFormats.getDurationFormatter().print(sum.toPeriod()));
			sollIstTable.setVisibility(View.VISIBLE);
			// Hours become milliseconds, e.g. 7.5 hours gives 7.5 * 3600 * 1000 = 27,000,000 ms.
			Duration soll = new Duration((long)(hdt.getMaxHours() * 60f * 60f * 1000f));
			sollView.setText(DateFormats.getDurationFormatter().print(soll.toPeriod()));
			// Remaining time is target minus total; e.g. a 10 hour target with 12 hours logged
			// gives minus 2 hours, and the total turns red.
			long d = soll.getMillis() - sum.getMillis();
			if(d < 0){
				sumView.setTextColor(Color.RED);
			} else {
				sumView.setTextColor(Color.GREEN);
			}
			Duration diff = new Duration(d);

			diffView.setText(DateFormats.getDurationFormatter().print(diff.toPeriod()));
		}else{
			sollIstTable.setVisibility(View.GONE);
		}
	}

	private LocalDateTime getMonthStart() {
		// Only the month and year of currentMonth survive; day, hour, minute, second and
		// millisecond are reset.
		LocalDateTime from = currentMonth.withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
		return from;
	}

	private LocalDateTime getMonthEnd() {
		LocalDateTime from = this.getMonthStart();
		// Adding a month to the first of a month always lands on the first of the next month,
		// since every month has a day 1.
		LocalDateTime to = from.plusMonths(1);
		return to;
	}

	@Override
	public String getScreenName() {
		return "CategoryInfo";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Long itemId = this.getArguments().getLong("id");
		hdt = this.getDatabase().findHdtById(itemId);

		// Inflating with the activity's context gives the layout that activity's theme.
		LayoutInflater li = inflater.cloneInContext(this.getActivity());
		final LinearLayout layout = (LinearLayout) li.inflate(R.layout.hdtinfopopup, null);

		TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
		ImageButton backButton = (ImageButton)layout.findViewById(R.id.m_ibtBack);
		monthLabel = (TextView)layout.findViewById(R.id.tv_currentmonth);
		sumView = (TextView) layout.findViewById(R.id.tv_sum);
		monthlySumView = (TextView)layout.findViewById(R.id.tv_monthlysum);
		ImageButton forwardButton = (ImageButton)layout.findViewById(R.id.m_ibtForward);
		Button cancelButton = (Button) layout.findViewById(R.id.m_btCancel);
		sollView = (TextView)layout.findViewById(R.id.tv_soll);
		diffView = (TextView)layout.findViewById(R.id.tv_diff);
		sollIstTable = (LinearLayout) layout.findViewById(R.id.tableSollIst);

		titleView.setText(hdt.getTitle());

		// Both updates write to the view fields, so they can run only after all findViewById calls
		// above.
		updateMonth();
		updateSollIst();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LocalDateTime is immutable, so the shifted value must be assigned back before
				// updateMonth reads it.
				currentMonth = currentMonth.minusMonths(1);
				updateMonth();
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentMonth = currentMonth.plusMonths(1);
				updateMonth();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryInfoDialog.this.dismiss();
			}
		});

		// The title feature is requested before the dialog gets its content; the window is made
		// transparent and the themed popup background is drawn on the layout instead.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		layout.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));

		return layout;
	}

}
