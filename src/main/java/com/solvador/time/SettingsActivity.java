/*
 * Preference screen built from R.xml.preferences, with the app theme and a status bar in the
 * primary colour. Two entries open other screens, each in a paid or free variant chosen by the
 * application's backup flag. Back always goes to the multi-day calendar instead of the previous
 * screen.
 */
package com.solvador.time;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dravavik.commons.theme.AppTheme;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyStatusBarColor() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow()
					.setStatusBarColor(
							getResources().getColor(
									AppTheme.getCurrent(this)
											.getPrimaryColor()));
		}
	}

    /**
     * Same test as BaseActivity.isPaidVersion, but it casts to TimeApplication because this class
     * does not extend BaseActivity.
     */
    protected boolean isPaidVersion() {
        return ((TimeApplication)getApplication()).isBackupEnabled();
    }

    @Override
    public void onBackPressed() {
		// Starting the calendar and then finishing removes this screen, whatever screen opened it.
		Intent viewIntent = new Intent(this, MultiDayCalendarActivity.class);
		startActivity(viewIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Apply the app theme

		AppTheme.applyTheme(this);

		applyStatusBarColor();

		// Load the android preferences

		addPreferencesFromResource(R.xml.preferences);

		// The keys must exist in preferences.xml; findPreference gives null for an unknown key,
		// and the chained call needs a real preference.
		findPreference("dmSetting")
				.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference p) {
                                if(isPaidVersion()) {
                                    Intent intent = new Intent(SettingsActivity.this, DataManagementActivity.class);
                                    SettingsActivity.this.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(SettingsActivity.this, FreeDataManagementActivity.class);
                                    SettingsActivity.this.startActivity(intent);
                                }
								// True marks the click as handled.
								return true;
							}
						});

		findPreference("colorPref")
				.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {

							@Override
							public boolean onPreferenceClick(Preference preference) {
                                if(isPaidVersion()) {
                                    Intent intent = new Intent(SettingsActivity.this, ColorSetupActivity.class);
                                    // Only the app name is passed, as TITLE, unlike
                                    // checkSetupComplete, which passes ACTIVITY and PACKAGE.
                                    intent.putExtra("TITLE",
                                            SettingsActivity.this.getString(R.string.app_name));
                                    SettingsActivity.this.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(SettingsActivity.this, FreeColorSetupActivity.class);
                                    intent.putExtra("TITLE",
                                            SettingsActivity.this.getString(R.string.app_name));
                                    SettingsActivity.this.startActivity(intent);
                                }
								return true;
							}
						});
	}
}
