/*
 * Base for the app's dialogs. It supplies a shared window style: no title, soft keyboard hidden,
 * and a background taken from the current theme. It also records whether the fragment is between
 * onResume and onPause.
 */
package com.dravavik.commons.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import com.dravavik.commons.theme.AppTheme;

public abstract class BaseDialogFragment extends DialogFragment {
	/**
	 * Set true after super.onResume and false before super.onPause.
	 */
	private boolean resumed = false;

	/**
	 * Needs a live dialog, so subclasses call it from onCreateView.
	 */
	protected void applyWindowStyle() {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog()
				.getWindow()
				.setBackgroundDrawable(
						getResources().getDrawable(AppTheme.getCurrent(getContext()).getPopupBackground()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
	}
	@Override
	public void onResume() {

		super.onResume();
		resumed  = true;
	}


}
