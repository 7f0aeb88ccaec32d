package com.solvador.time.fragments;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.util.AppPreferences;
import com.dravavik.commons.theme.AppTheme;

/**
 * Base class for all dialog fragments making up the app UI.
 */
public abstract class BaseDialogFragment extends android.support.v4.app.DialogFragment {

	/**
	 * Returns the screen name reported to Google Analytics.
	 * 
	 * @return The screen name used for analytics
	 */
	public abstract String getScreenName();

	/**
	 * Returns the database access object.
	 * 
	 * @return the database access objects.
	 */
	public TrackingDao getDatabase() {
		// Needs an attached activity; calling this before attach or after detach would fail on
		// getActivity().
		return ((TimeApplication) getActivity().getApplication()).getDatabaseHelper();
	}

	/**
	 * Checks if this function is available, based on an app preference.
	 * 
	 * @return True if the function is available, otherwise false
	 */
	public boolean isAvailable() {
		return AppPreferences.isSundayWeekStart(this.getActivity());
	}

	/**
	 * Applies the standard style to this dialog
	 */
	protected void applyDialogStyle() {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics are skipped on Froyo and older; any failure is only printed so the dialog
		// still opens.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > android.os.Build.VERSION_CODES.FROYO) {
			TimeApplication application = (TimeApplication) getActivity().getApplication();
			try {
				com.google.android.gms.analytics.Tracker t = application.getTracker();
				t.setScreenName(this.getScreenName());
				t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
