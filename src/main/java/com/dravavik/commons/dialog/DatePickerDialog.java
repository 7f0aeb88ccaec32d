/*
 * Date chooser dialog that wraps the platform DatePicker and converts between its fields and a
 * Joda LocalDate. The initial date travels in the arguments as an ISO string; without one, the
 * dialog starts on today. OK builds the chosen LocalDate and passes it to the public listener, and
 * both buttons dismiss.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;

import org.joda.time.LocalDate;

public class DatePickerDialog extends BaseDialogFragment {

	public interface OnDateSetListener {

		public void onDateSet(LocalDate date);
	}

	public static DatePickerDialog newInstance(LocalDate date, String title) {

		DatePickerDialog p = new DatePickerDialog();
		Bundle args = new Bundle();
		// A null date leaves the key out, which onCreateView takes as "today".
		if (date != null)
			args.putString("time", date.toString());
		args.putString("title", title);
		p.setArguments(args);

		return p;
	}

	public OnDateSetListener listener;
	private Button okButton;
	private Button cancelButton;
	private String title;
	private DatePicker datePicker;
	private boolean sundayStart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LocalDate time;
		// The arguments are read here rather than in onCreate, each time the view is built.
		if (this.getArguments().containsKey("time"))
			time = LocalDate.parse(this.getArguments().getString("time"));
		else
			time = LocalDate.now();
		title = getArguments().getString("title");
		// Defaults to false when the key is absent; newInstance does not set it.
		sundayStart = getArguments().getBoolean("sundayStart");

		inflater = inflater.cloneInContext(getActivity());
		LinearLayout view = (LinearLayout) inflater.inflate(AppResources.Layouts.mydatepicker, null);

		TextView tv_title = (TextView) view.findViewById(AppResources.Ids.tv_title);
		tv_title.setText(title);

		okButton = (Button) view.findViewById(AppResources.Ids.btOk);
		cancelButton = (Button) view.findViewById(AppResources.Ids.btCancel);
		datePicker = (DatePicker) view.findViewById(AppResources.Ids.dpDatePicker);
		// DatePicker months are 0-based while Joda's are 1-based, so March (3) becomes 2 here and
		// the OK handler adds the 1 back.
		datePicker.updateDate(time.getYear(), time.getMonthOfYear() - 1, time.getDayOfMonth());

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LocalDate date = new LocalDate(datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth());

				// listener must be assigned before OK is pressed.
				listener.onDateSet(date);
				dismiss();
			}

		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		applyWindowStyle();
		return view;
	}

}
