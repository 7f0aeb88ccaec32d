/*
 * Lets the user pick a cutoff date for clearing old data and hands it to the host activity when
 * that activity implements OnDateSelectedListener. The date picker starts one month before today.
 * The message text embeds a tappable help link built from a localized page name.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.controls.DateEditText;

import org.joda.time.LocalDate;

public class CleanDataDialog extends BaseDialogFragment {

	public interface OnDateSelectedListener {

		public void onDateSelected(LocalDate date);
	}

	public static CleanDataDialog newInstance() {

		CleanDataDialog p = new CleanDataDialog();

		return p;
	}

	private OnDateSelectedListener listener;
	DateEditText datePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When the activity does not implement the interface, OK only dismisses the dialog.
		if (getActivity() instanceof OnDateSelectedListener)
			listener = (OnDateSelectedListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		inflater = inflater.cloneInContext(getActivity());
		LinearLayout view = (LinearLayout) inflater.inflate(
				AppResources.Layouts.cleandata_popup, null);

		TextView tv_title = (TextView) view.findViewById(AppResources.Ids.tv_title);

		TextView tvMessage = (TextView) view.findViewById(AppResources.Ids.tvMessage);
		String link = "www.travel-log.example/" + getString(AppResources.StringResources.db_clean);
		tvMessage.setText(Html.fromHtml("<p>" + getString(AppResources.StringResources.clean_manual)
				+ " <a href=\"https://" + link + "\" > " + link + " </a ></p> "));
		tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		datePicker = (DateEditText) view.findViewById(AppResources.Ids.dateEditText);
		datePicker.setDate(LocalDate.now().minusMonths(1));
		Button buttonOk = (Button) view.findViewById(AppResources.Ids.btOk);
		buttonOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker's current date is read at the moment OK is tapped.
				if (listener != null)
					listener.onDateSelected(datePicker.getDate());
				dismiss();
			}
		});

		Button buttonCancel = (Button) view.findViewById(AppResources.Ids.m_btCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		applyWindowStyle();
		return view;
	}

}
