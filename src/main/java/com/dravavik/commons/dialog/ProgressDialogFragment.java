/*
 * Shows a modal progress spinner that the user cannot close. An optional "info" argument adds a
 * visible text line on a white background; newInstance sets no arguments, so the caller supplies
 * that Bundle. onCreateView makes the window transparent, hides the soft keyboard and blocks
 * touch-outside, cancel and all key presses, so the dialog ends only through dismiss.
 */
package com.dravavik.commons.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;

public class ProgressDialogFragment extends BaseDialogFragment {
	private String info;

	public static ProgressDialogFragment newInstance() {
		return new ProgressDialogFragment();
	}

	@Override
	public void dismiss() {
		dismissAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			if (getArguments().containsKey("info")) {
				info = getArguments().getString("info");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LayoutInflater theme_aware_inflater = inflater.cloneInContext(getActivity());
		final LinearLayout v = (LinearLayout) theme_aware_inflater.inflate(AppResources.Layouts.progressbar_popup, null);
		if (info != null) {
			TextView infoView = (TextView) v.findViewById(AppResources.Ids.tvInfo);
			infoView.setVisibility(View.VISIBLE);
			infoView.setText(info);
			v.setBackgroundColor(getResources().getColor(AppResources.ColorResources.white));
		}

		applyWindowStyle();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Color 0 is fully transparent, leaving only the layout visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, including back.
				return true;
			}
		});

		return v;
	}

}
