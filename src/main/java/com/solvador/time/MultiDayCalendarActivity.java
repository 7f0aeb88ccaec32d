/*
 * Runs the main calendar screen: a pager of day, multi-day or month pages fed by
 * CalendarPagerAdapter, a left drawer holding a category tree, and a popup menu. Fragments call
 * back through the many listener interfaces, and the activity mostly passes each call on, either
 * to the CalendarDayController or to every attached fragment that implements the matching
 * interface. Saved or stopped records go through RecordSplitter and an optional confirmation, then
 * refresh the pages and notify RecordSavedListener fragments. Camera and file-picker results
 * return through onActivityResult by request code, with imagePath carrying the file path from
 * launch to result. onResume and the click handlers use fields that onCreate builds.
 */
package com.solvador.time;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.appcoins.util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvador.time.calendar.MyCalendarViewPager;
import com.solvador.time.callback.WifiScanCallback;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.fragments.CategoryDialogFragment.OnCategorySavedListener;
import com.solvador.time.fragments.FilterCategoryDialog;
import com.solvador.time.fragments.GpsProfileFragment.OnProfileSelectedListener;
import com.solvador.time.fragments.NetworkListDialogFragment.BluetoothDeviceProvider;
import com.solvador.time.fragments.NetworkListDialogFragment.ScanController;
import com.solvador.time.fragments.RateDialogFragment;
import com.solvador.time.fragments.StopwatchFragment;
import com.solvador.time.fragments.StopwatchFragment.StopwatchHost;
import com.solvador.time.fragments.TimeRecordListFragment.OnRecordDeletedListener;
import com.solvador.time.fragments.TreeViewFragment;
import com.solvador.time.fragments.TreeViewFragment.TreeViewListener;
import com.solvador.time.fragments.UpdateDialogFragment;
import com.solvador.time.fragments.timerecord.LocationTimeRecordPopup;
import com.solvador.time.fragments.timerecord.MapTimeRecordPopup;
import com.solvador.time.fragments.timerecord.TimeRecordPopup.RecordSavedListener;
import com.solvador.time.image.PhotoFileUtils;
import com.solvador.time.menu.PopupMenuItem;
import com.solvador.time.menu.MenuPopup;
import com.solvador.time.menu.MenuPopup.ItemClickListener;
import com.solvador.time.notification.TimerListener;
import com.solvador.time.split.RecordSplitter;
import com.solvador.time.util.AppPreferences;
import com.dravavik.commons.activity.BackupHost;
import com.dravavik.commons.activity.FileBrowserActivity;
import com.dravavik.commons.calendar.AgendaProvider;
import com.dravavik.commons.calendar.EventListener;
import com.dravavik.commons.agenda.CalendarHost;
import com.dravavik.commons.calendar.AgendaEvent;
import com.dravavik.commons.controls.CamControl;
import com.dravavik.commons.controls.CamControl.CamControlListener;
import com.dravavik.commons.dialog.AdDialog;
import com.dravavik.commons.dialog.CalendarFragment;
import com.dravavik.commons.dialog.CalendarPagerAdapter;
import com.dravavik.commons.dialog.YesNoDialogFragment;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.CrashReporter;
import com.dravavik.commons.util.TextPair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class MultiDayCalendarActivity extends BaseSyncActivity implements
		TimerListener, CamControlListener, CalendarHost, EventListener,
		OnCategorySavedListener, RecordSavedListener, StopwatchHost,
		OnRecordDeletedListener, OnProfileSelectedListener, ScanController,
		BluetoothDeviceProvider, ItemClickListener, AgendaProvider,
		TreeViewListener {

	/**
	 * Set by widget intents and camera launches so that the next showStartupDialogs call skips its
	 * dialogs once and resets the flag. Being static, it keeps its value when the activity is
	 * recreated in the same process, for example on return from the camera.
	 */
	public static Boolean suppressChecks = false;
	private TreeViewFragment treeFragment;
	private DrawerLayout drawerLayout;
	/**
	 * Menu item ids are given to PopupMenuItem.setItemId in buildSubmenuItems and matched in
	 * onItemClick's switch. They must stay distinct from each other and from the literal 6633009
	 * used for the no-ads item.
	 */
	private final int dayViewId = 1234;
	private final int helpId = 121314;
	private final int syncId = 151617;
	private final int filterId = 212223;
	private final int drawerMenuId = 333;
	private final int settingsId = 242526;
	private final int rateId = 9898;
	private MyCalendarViewPager viewPager;
	private CalendarPagerAdapter calendarAdapter;
	private CalendarDayController eventLoader;
    /**
     * Path of the file the camera writes to, or of the picked image. It is set before the result
     * arrives, read in onActivityResult and then cleared, and it is saved under "_imagePath" so it
     * survives recreation while the camera is open.
     */
    protected String imagePath = null;
    /**
     * When true, onCreate opens the drawer once the layout is ready.
     */
    boolean openDrawerOnStart = false;
    /**
     * At most one scan receiver is registered at a time: startScanning unregisters the old one
     * first, and the receiver unregisters itself after one result.
     */
    BroadcastReceiver wifiReceiver = null;
    /**
     * True after onDaySelected has switched to a single day. The next cycleViewMode call then
     * returns the stored day configuration instead of stepping on from 1 to 3.
     */
    private boolean singleDayPending = false;
	TimerActionReceiver timerReceiver;
	ImageButton weekMonthSwitch;

	/**
	 * Category ids hidden by the filter dialog. They are loaded in onCreate and again when a
	 * filter is applied, and pages read them through getHiddenCategoryIds.
	 */
	private Set<Long> hiddenCalendarIds;
	private BluetoothAdapter bluetoothAdapter;

	private MenuPopup menuPopup;
	private SensorManager mSensorManager;
	private Sensor mSensorOrientation;
	private  SensorEventListener mOrientationSensorListener;
	/**
	 * Latest compass heading from the orientation sensor, rounded to whole degrees. It is used in
	 * place of a GPS bearing of 0 when a photo is geotagged.
	 */
	float bearing;

	/**
	 * Only CalendarFragment pages are refreshed. The null check covers a fragment manager that has
	 * no fragments yet.
	 */
	private void refreshFragments() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof CalendarFragment) {
					((CalendarFragment) fragment).refresh();
				}
			}
		}
	}

	/**
	 * Only in debuggable builds, this overwrites the stored sync credentials with the fixed pair
	 * below.
	 */
	private void setDebugSyncCredentials() {
		if (TimeApplication.isDebuggable) {
			TextPair credentials = new TextPair();
			credentials.setLabel("sync.user@mail.example");
			credentials.setValue("PASSWORD_PLACEHOLDER");
			com.dravavik.commons.util.AppPreferences.setSyncCredentials(
					this, credentials);
		}
	}

	/**
	 * Clearing the field after unregistering makes a second call a no-op. Calling
	 * unregisterReceiver on a receiver that is not registered throws IllegalArgumentException, and
	 * onDestroy calls this even if the receiver has already been removed.
	 */
	private void unregisterTimerReceiver() {
		if (timerReceiver != null) {
			unregisterReceiver(timerReceiver);
			timerReceiver = null;
		}
	}
	private void unregisterWifiReceiver() {
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}
	/**
	 * List order is display order: filter, day view, sync, then either the no-ads item or the rate
	 * item, then help and settings. That is always six items.
	 */
	private ArrayList<PopupMenuItem> buildSubmenuItems() {
		ArrayList<PopupMenuItem> result = new ArrayList<PopupMenuItem>();
		PopupMenuItem mi;

		mi = new PopupMenuItem();

		{
			mi = new PopupMenuItem();
			mi.setCaption(getResources().getString(R.string.cal_submenu_filter));
			mi.setIconResId(R.drawable.filter);
			mi.setItemId(filterId);
			result.add(mi);
		}

		{
			mi = new PopupMenuItem();
			mi.setCaption(getResources().getString(R.string.cal_submenu_day_view));
			mi.setIconResId(R.drawable.days);
			mi.setItemId(dayViewId);
			result.add(mi);
		}
		{
			mi = new PopupMenuItem();
			mi.setCaption(getResources().getString(R.string.cal_submenu_sync));
			mi.setIconResId(R.drawable.sync);
			mi.setItemId(syncId);
			result.add(mi);
		}
		// The application object must implement BackupHost, otherwise this cast throws. onCreate
		// catches that around setItems and shows it in the "Menu error!" dialog.
		BackupHost backupHost = (BackupHost) getApplication();
		if(!backupHost.isRestoreOnly()) {
			mi = new PopupMenuItem();
			mi.setCaption(getResources().getString(R.string.no_ads));
			mi.setIconResId(R.drawable.cash);
			mi.setItemId(6633009);
			result.add(mi);
		} else {
			PopupMenuItem rateItem = new PopupMenuItem();
			rateItem.setCaption(getResources().getString(R.string.cal_submenu_rate));
			rateItem.setIconResId(R.drawable.like);
			rateItem.setItemId(rateId);
			result.add(rateItem);
		}
		{
			mi = new PopupMenuItem();
			mi.setCaption(getResources().getString(R.string.cal_submenu_help));
			mi.setIconResId(R.drawable.help);
			mi.setItemId(helpId);
			result.add(mi);
		}
		{
			mi = new PopupMenuItem();
			mi.setCaption(getResources()
					.getString(R.string.cal_submenu_settings));
			mi.setIconResId(R.drawable.settings);
			mi.setItemId(settingsId);
			result.add(mi);
		}

		return result;
	}

	/**
	 * Anchored to the main wrapper view. The toolbar menu button and the hardware menu key both
	 * use this.
	 */
	private void toggleMenu() {
		if (menuPopup.isShowing())
			menuPopup.dismiss();
		else
			menuPopup.show(findViewById(R.id.llMainWrapper));
	}

	private void setupButtons() {
		ImageButton btnExtMenu = (ImageButton) findViewById(R.id.ibtExtendedMenu);
		ImageButton btnStopwatch = (ImageButton) findViewById(R.id.ibtCalendarStopwatch);
		ImageButton btnGoToToday = (ImageButton) findViewById(R.id.ibtCalendarToday);
		ImageButton btnGoToJobs = (ImageButton) findViewById(R.id.ibtGotoJobs);
		weekMonthSwitch = (ImageButton) findViewById(R.id.ibtWeekMonthSwitch);
		ImageButton addTime = (ImageButton) findViewById(R.id.ibtAddTime);

		// Opens the new-record dialog for one hour from now, with seconds and milliseconds cut
		// off. A tap at 14:07:33.412 gives 14:07:00 to 15:07:00.
		addTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LocalDateTime start = new LocalDateTime();
				LocalDateTime end = start.plusHours(1);
				LocationTimeRecordPopup.newInstanceForRange(start.withMillisOfSecond(0).withSecondOfMinute(0), end.withMillisOfSecond(0).withSecondOfMinute(0))
						.show(getSupportFragmentManager(), "CREATE_FROM_STOPWATCH_DIALOG");
			}
		});

		// From month view, the month's day count goes to cycleViewMode, whose result picks the
		// multi-day mode. From any other mode it switches to month. Both branches jump to today
		// without the weekend adjustment.
		weekMonthSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (calendarAdapter.getViewMode().getDays() == CalendarPagerAdapter.ViewMode.Month.getDays()) {
					int newDays = cycleViewMode(calendarAdapter.getViewModeDays());
					calendarAdapter.setViewMode(CalendarPagerAdapter.ViewMode.fromDays(newDays));
					goToToday(false);
				} else {
					calendarAdapter.setViewMode(CalendarPagerAdapter.ViewMode.Month);
					goToToday(false);
				}
			}
		});

		btnExtMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleMenu();
			}
		});
		btnStopwatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStopwatchDialog();
			}
		});
		btnGoToToday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToToday(true);
			}
		});

		btnGoToJobs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}

	/**
	 * Shows at most one dialog per call, in this priority: ad offer, then rate prompt, then the
	 * auto-start stopwatch. `before` stays true only while nothing has been shown. A pending
	 * suppressChecks flag is used up here, and then nothing is shown.
	 */
	private void showStartupDialogs() {
		if(suppressChecks) {
			suppressChecks = false;
		} else {
			try {
				// Skip the startup dialogs while any dialog is already showing
				boolean dialogShown = false;
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f instanceof DialogFragment) {
						dialogShown = true;
						break;
					}
				}

				if (!dialogShown) {
					boolean before = true;
					if(!((BackupHost) getApplication()).isRestoreOnly()) {
						LocalDateTime noAdLater = com.dravavik.commons.util.AppPreferences
								.getNoAdSubscriptionLater(this);
						// On the first run a date 5 days ahead is stored. The offer appears once
						// now minus 2 days is after that date, about 7 days after the first run.
						// Accepting or declining stores the current time, so the offer can return
						// 2 days later.
						if (noAdLater == null) {
							int daysToWait = 5;
							com.dravavik.commons.util.AppPreferences.setNoAdSubscriptionLater(this, new LocalDateTime().plusDays(daysToWait).toDateTime(DateTimeZone.UTC));
						} else {
							LocalDateTime twoDaysAgo = new LocalDateTime()
									.minusDays(2);
							if (twoDaysAgo.isAfter(noAdLater)) {
								String title = getString(R.string.no_ad_subscription_title);
								String message = getString(R.string.no_ad_subscription_message);
								final MultiDayCalendarActivity activity = this;
								AdDialog adDialog = AdDialog
										.newInstance(title, message,
												R.drawable.noads,
												getString(R.string.dialog_yes),
												getString(R.string.bt_Close));
								before = false;

								adDialog.listener = new AdDialog.AdActionListener() {
									@Override
									public void onAccept() {
										com.dravavik.commons.util.AppPreferences.setNoAdSubscriptionLater(activity, new DateTime());
										baseHelper.buyRemoveAds();
									}

									@Override
									public void onDecline() {
										com.dravavik.commons.util.AppPreferences.setNoAdSubscriptionLater(activity, new DateTime());
									}
								};
								adDialog.show(getSupportFragmentManager(),
										"HtmlAdsDialogFragment");
							}
						}
					}

					if (before) {
						// The first call stores now. Later, the rate prompt shows once more than 2
						// days have passed since the stored date, unless the user chose never to
						// rate. It is only reached if the ad offer was not shown in this call.
						LocalDateTime rateLater = AppPreferences.getRateLater(this);
						if (rateLater == null) {
							AppPreferences.setRateLater(this, new LocalDateTime().toDateTime(DateTimeZone.UTC));
						} else {
							if (!AppPreferences.isNeverRate(this)) {
								LocalDateTime twoDaysAgo = new LocalDateTime().minusDays(2);
								if (twoDaysAgo.isAfter(rateLater)) {
									RateDialogFragment
											.newInstance()
											.show(getSupportFragmentManager(), "PROMO");
									before = false;
								}
							}
						}
					}

					// The stopwatch opens automatically only when auto start/stop is on and
					// neither dialog above was shown.
					if(AppPreferences.isAutoStartStop(this) && before) {
						showStopwatchDialog();
					}
				}
			} catch (Exception e) {
				// Any failure while choosing dialogs is only printed, and the screen carries on
				// without them.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Limited to one run every 3 days. The first call only stores the date, and later calls store
	 * the new date before starting the task. The update dialog appears only when the task yields a
	 * non-null version code above the installed versionCode.
	 */
	private void checkForUpdate() {
		LocalDateTime lastCheck = AppPreferences.getUpdateCheckDate(this);
		if(lastCheck == null) {
			AppPreferences.setUpdateCheckDate(this, new LocalDateTime().toDateTime(DateTimeZone.UTC));
		} else {
			LocalDateTime threeDaysAgo = new LocalDateTime().minusDays(3);
			if (threeDaysAgo.isAfter(lastCheck)) {
				AppPreferences.setUpdateCheckDate(this, new LocalDateTime().toDateTime(DateTimeZone.UTC));
				new AsyncTask<Void, Integer, Integer>() {
					protected Integer doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Integer versionCode) {
						super.onPostExecute(versionCode);
						if (versionCode != null) {
							try {
								PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
								if (pinfo.versionCode < versionCode) {
									UpdateDialogFragment.newInstance().show(getSupportFragmentManager(), "UpdateDialogTag");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.execute();
			}
		}
	}

	private void showStopwatchDialog() {
		StopwatchFragment.newInstance().show(getSupportFragmentManager(),
				"STOPWATCH_DIALOG");
	}

	/**
	 * Collects the attached fragments that implement OnCategorySavedListener, for onHdtSaved to
	 * pass the save on to.
	 */
	private List<OnCategorySavedListener> getCalendarListeners() {
		List<OnCategorySavedListener> result = new ArrayList<>();
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof OnCategorySavedListener) {
				result.add((OnCategorySavedListener) f);
			}
		}
		return result;
	}

	/**
	 * With goToWeekend set and a 5-day mode on a Saturday or Sunday, it first switches to seven
	 * days so that today is visible. indexOf then reads the mode after that change, so the page
	 * index matches the new day count.
	 */
	private void goToToday(boolean goToWeekend) {
		LocalDateTime now = LocalDateTime.now();
		if (goToWeekend) {
			if(calendarAdapter.getViewMode().getDays() == 5) {
				if(now.getDayOfWeek() == DateTimeConstants.SATURDAY
						|| now.getDayOfWeek() == DateTimeConstants.SUNDAY
						) {
					calendarAdapter.setViewMode(CalendarPagerAdapter.ViewMode.SevenDay);
				}
			}
		}
		int targetIndex = calendarAdapter.indexOf(now, calendarAdapter.getViewMode().getDays());
		viewPager.setCurrentItem(targetIndex);
	}

	/**
	 * The day-view cycle runs 1 → 3 → 5 → 7 → 1 and stores each step as the calendar day
	 * configuration, so the next launch restores it. For example, from 5 it returns 7 and stores
	 * 7. A pending single-day switch or a count of 9 returns the stored value unchanged, and any
	 * other count returns 7 without storing it.
	 */
	private int cycleViewMode(int days) {
		int updatedDays = 3;

		if(singleDayPending) {
			singleDayPending = false;
			updatedDays = AppPreferences.getCalendarDayConfig(this);
		} else if(days == 9) {
			updatedDays = AppPreferences.getCalendarDayConfig(this);
		} else if(days == 1) {
			updatedDays = 3;
			AppPreferences.setCalendarDayConfig(this, updatedDays);
		} else if(days == 3) {
			updatedDays = 5;
			AppPreferences.setCalendarDayConfig(this, updatedDays);
		} else if(days == 5) {
			updatedDays = 7;
			AppPreferences.setCalendarDayConfig(this, updatedDays);
		} else if(days == 7) {
			updatedDays = 1;
			AppPreferences.setCalendarDayConfig(this, updatedDays);
		} else {
			updatedDays = 7;
		}
		return updatedDays;
	}

	/**
	 * Both widget actions set suppressChecks so the startup dialogs do not cover what the widget
	 * opened. The created-record action loads the record by its "timeId" extra (default -1) and
	 * runs it through handleRecordClick. This is called from onCreate after the UI is built, and
	 * from onNewIntent.
	 */
	private void handleIntent(Intent i) {
		if(i != null && i.getAction() != null) {
			if(i.getAction().equals("WIDGET_SPEZIAL_CREATED")) {
				suppressChecks = true;
				Long primeKey = i.getLongExtra("timeId", -1);
				TimeRecord record = getDataManager().findRecordById(primeKey);
				handleRecordClick(record);
			}
			if(i.getAction().equals("com.solvador.time.widget.OPEN_ACTIVITY")) {
				suppressChecks = true;
			}
		}
	}

	/**
	 * A record whose category title equals the localized "unassigned" string goes straight to the
	 * edit dialog. Any other record goes through RecordSplitter. Every path ends in
	 * notifyRecordChanged so that pages and listeners update.
	 */
	private void handleRecordClick(final TimeRecord record) {
		boolean directEdit = false;

		String unassignedLabel = getResources().getString(R.string.category_unassigned);
		Hdt hdt = getDataManager().findHdtById(record.getHdtId());
		if(hdt.getTitle().equals(unassignedLabel)) {
			directEdit = true;
		}

		if(directEdit) {

			if(directEdit) {
				showCreateDialog(record.getPrimeKey());
				notifyRecordChanged(record);
			}

		} else {
			// split only works out the splits. They are saved only on the positive answer, and a
			// negative answer still refreshes so the record itself shows.
			final RecordSplitter splitter = new RecordSplitter(this, getDataManager());
			splitter.split(record);

			if (splitter.hasSplits()) {
				YesNoDialogFragment confirmDialog = YesNoDialogFragment.newInstance(
						R.string.pause_confirmation_title, // titleId
						R.string.pause_confirmation_message, // messageId
						R.string.dialog_yes, // yesId
						R.string.dialog_cancel // noId
				);
				confirmDialog.actionListener = new YesNoDialogFragment.ActionListener() {
							@Override
							public void onPositive() {
								splitter.saveSplits();
								notifyRecordChanged(record);
							}

							@Override
							public void onNegative() {
								notifyRecordChanged(record);
							}
						};
				confirmDialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
			} else {
				notifyRecordChanged(record);
			}
		}
	}

	/**
	 * Pages refresh before the listeners are called. The activity is not a fragment, so its own
	 * onRecordSaved is not called again from here.
	 */
	private void notifyRecordChanged(TimeRecord record) {
		refreshFragments();
		List<RecordSavedListener> listeners = findRecordSavedListeners();
		for(RecordSavedListener listener : listeners) {
			listener.onRecordSaved(record);
		}
	}

	/**
	 * Records that have stored route points (TimeWays) open the map popup, and all others open the
	 * location popup.
	 */
	private void showCreateDialog(Long primeKey) {
		if(getDataManager().hasTimeWays(primeKey)) {
			MapTimeRecordPopup.newInstance(primeKey).show(getSupportFragmentManager(), "CREATE_FROM_STOPWATCH_withWay_DIALOG");
		} else {
			LocationTimeRecordPopup.newInstance(primeKey).show(getSupportFragmentManager(), "CREATE_FROM_STOPWATCH_DIALOG");
		}
	}

	/**
	 * Pages ask for their events through AgendaProvider, and the controller builds them for the
	 * given start date and day count.
	 */
	@Override
	public List<AgendaEvent> getCalendarEvents(LocalDateTime date, int days) {
		return eventLoader.getCalendarEvents(date, days);
	}

	/**
	 * refreshUi runs first (pages, drawer tree, widget broadcast), and then the save goes to each
	 * fragment that implements the same listener.
	 */
	@Override
	public void onHdtSaved(Hdt hdt) {
		refreshUi();
		List<OnCategorySavedListener> listeners = getCalendarListeners();
		for (OnCategorySavedListener listener : listeners) {
			listener.onHdtSaved(hdt);
		}
	}

	/**
	 * Broadcasts a widget update and refreshes the pages. The Long overload further down only
	 * refreshes.
	 */
	@Override
	public void onRecordDeleted(TimeRecord record) {
		sendBroadcast(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
		refreshFragments();
	}

	/**
	 * Switches on the ids set in buildSubmenuItems. drawerMenuId is handled here, but
	 * buildSubmenuItems adds no item with that id.
	 */
	@Override
	public void onItemClick(PopupMenuItem item) {
		switch (item.getItemId()) {
			case rateId : {
				Intent rateIntent = new Intent(Intent.ACTION_VIEW);
				// The store page's package id depends on whether backup is enabled.
				if(((BackupHost)getApplication()).isBackupEnabled()) {
					rateIntent.setData(Uri
							.parse("market://details?id=com.dravavik.mytimepro"));
				} else {
					rateIntent.setData(Uri
							.parse("market://details?id=com.solvador.time"));
				}

				// If no app handles market URIs nothing opens.
				try {
					startActivity(rateIntent);
				} catch (ActivityNotFoundException e) {
				}
				break;
			}

			case drawerMenuId: {
				drawerLayout.openDrawer(Gravity.LEFT);
				break;
			}
			case dayViewId: {
				if(calendarAdapter.getViewMode().getDays() == CalendarPagerAdapter.ViewMode.Month.getDays()) {
					Toast.makeText(this, R.string.cant_switch_when_month_is_active, Toast.LENGTH_LONG).show();
				} else {
					// Keeps the date shown on the current page in view. The index is worked out
					// for the new day count before the mode changes, and only then is the pager
					// moved. For example, a 3-day view becomes 5 days around the same date.
					LocalDateTime currentMid = calendarAdapter.getDateForPosition(viewPager.getCurrentItem());
					int updatedDays = cycleViewMode(calendarAdapter.getViewModeDays());
					int position = calendarAdapter.indexOf(currentMid, updatedDays);
					calendarAdapter.setViewMode(CalendarPagerAdapter.ViewMode.fromDays(updatedDays));
					viewPager.setCurrentItem(position);
				}
				break;
			}
			case syncId: {
				startSync();
				break;
			}
			case settingsId: {
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				// finish removes the calendar from the back stack once settings is open.
				finish();
				break;
			}
			case filterId: {
				FilterCategoryDialog filterDialog = FilterCategoryDialog
						.newInstance();
				// On apply, the hidden ids are reloaded from preferences and the pages refresh, so
				// they read the new set through getHiddenCategoryIds.
				filterDialog.listener = new FilterCategoryDialog.OnApplyListener() {
							@Override
							public void apply() {
								hiddenCalendarIds = AppPreferences.getFilterConfig(MultiDayCalendarActivity.this);
								refreshFragments();
							}
						};
				filterDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				filterDialog.show(getSupportFragmentManager(), "5678");
				break;
			}
			case 6633009: {
				baseHelper.buyRemoveAds();
				break;
			}
			case helpId: {
				Intent i = new Intent(this, TripTrackerHelpActivity.class);
				i.putExtra("TITLE",
						getString(R.string.app_name));
				startActivityForResult(i, 222);
				break;
			}
		}
	}

	@Override
	public void onCategoryCreated(Long primeKey) {
		treeFragment.refreshTree(getDataManager().getHdtMap());
	}

	@Override
	public void onRetakePhoto(String photoPath) {
		// The old path is ignored. A new capture starts, and its result comes back under request
		// code 111.
		onTakePhoto();
	}

	@Override
	public void onProfileSelected(String profileCode, boolean makeDefault) {
		// The activity is not a fragment, so passing the call on to fragments that implement the
		// same interface does not recurse.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof OnProfileSelectedListener) {
				OnProfileSelectedListener listener = (OnProfileSelectedListener) f;
				listener.onProfileSelected(profileCode, makeDefault);
			}
		}
	}

	/**
	 * Called by WifiScanReceiver with the finished scan. The results go to each fragment that
	 * implements WifiScanCallback.
	 */
	public void onWifiResults(List<ScanResult> scanResults) {
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof WifiScanCallback) {
				WifiScanCallback callback = (WifiScanCallback) f;
				callback.onScanResults(scanResults);
			}
		}
	}

	@Override
	public void onDaySelected(LocalDateTime day) {
		// Marks the single-day switch so that the next day-view cycle returns to the stored
		// multi-day setting. The target index is worked out for one day before the mode is set.
		singleDayPending = true;
		CalendarPagerAdapter.ViewMode viewMode = CalendarPagerAdapter.ViewMode.SingleDay;
		int target = calendarAdapter.indexOf(day, viewMode.getDays());
		calendarAdapter.setViewMode(viewMode);
		viewPager.setCurrentItem(target);
	}

	@Override
	public void onRecordStopped(TimeRecord record) {
		// Updates the widget, then treats the stopped record like a click on it: edit or split,
		// then notify.
		sendBroadcast(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
		handleRecordClick(record);
	}

	@Override
	public void onRecordDeleted(Long primeKey) {
		refreshFragments();
	}

	@Override
	public void onTakePhoto() {
		// suppressChecks stops the startup dialogs from appearing when onResume runs on return
		// from the camera. The camera writes to a file from PhotoFileUtils, shared through the
		// FileProvider authority named in resources. A null file shows a toast, and an IOException
		// is printed; in both cases no camera starts.
		suppressChecks = true;
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File photoFile = PhotoFileUtils.createImageFile();
			if (photoFile == null) {
				Toast.makeText(
						MultiDayCalendarActivity.this,
						"Could not start Camera. This could be because external storage is not mounted, or is not available",
						Toast.LENGTH_LONG).show();
			} else {
				imagePath = photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(asContext(), asContext().getResources().getString(R.string.fileProvider), photoFile));

				startActivityForResult(takePictureIntent, 111);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPickFile() {
		// Opens the in-app file browser limited to jpg files. Request code 112 returns the chosen
		// path in an extra.
		Intent intent = new Intent(
				"ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null,
				this, FileBrowserActivity.class);
		intent.putExtra(
				"ua.com.vassiliev.androidfilebrowser.filterExtension", "jpg");
		startActivityForResult(intent, 112);
	}

	@Override
	public void onImageClick(String imagePath) {
		Intent i = new Intent(this, SingleImageDetailActivity.class);
		i.putExtra("IMAGE_URL", imagePath);
		startActivity(i);
	}

	@Override
	public void onDateChanged(LocalDateTime date) {
		eventLoader.onDateChanged(date);
	}

	@Override
	public void onRecordSaved(final TimeRecord record) {
		// The same split-and-confirm flow as in handleRecordClick, used for records saved from the
		// popups.
		final RecordSplitter splitter = new RecordSplitter(this, getDataManager());
		splitter.split(record);

		if (splitter.hasSplits()) {
			YesNoDialogFragment confirmDialog = YesNoDialogFragment.newInstance(
					R.string.pause_confirmation_title, // titleId
					R.string.pause_confirmation_message, // messageId
					R.string.dialog_yes, // yesId
					R.string.dialog_cancel // noId
			);
			confirmDialog.actionListener = new YesNoDialogFragment.ActionListener() {
						@Override
						public void onPositive() {
							splitter.saveSplits();
							notifyRecordChanged(record);
						}

						@Override
						public void onNegative() {
							notifyRecordChanged(record);
						}
					};
			confirmDialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
		} else {
			notifyRecordChanged(record);
		}
	}

	@Override
	public void onRecordSelected(Long primeKey) {
		eventLoader.onRecordSelected(primeKey);
	}

	@Override
	public void onChooseFile(String path) {
        
    }

	@Override
	public void onTimeSelected(LocalDateTime newStart) {
		eventLoader.onTimeSelected(newStart);
	}

	@Override
	public void onEventTouched(Long primeKey) {
		eventLoader.onEventTouched(primeKey);
	}

	@Override
	public void onCameraRequest() {
		// Works like onTakePhoto but uses request code 1166, so the result is attached to the
		// record currently being recorded and geotagged.
		suppressChecks = true;
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File photoFile = PhotoFileUtils.createImageFile();
			if (photoFile == null) {
				Toast.makeText(
						MultiDayCalendarActivity.this,
						"Could not start Camera. This could be because external storage is not mounted, or is not available",
						Toast.LENGTH_LONG).show();
			} else {
				imagePath = photoFile.getAbsolutePath();

				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(asContext(), asContext().getResources().getString(R.string.fileProvider), photoFile));

				startActivityForResult(takePictureIntent, 1166);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void launchPOA() {
		// Runs only when a wallet app is installed. onCreate calls setApplicationContextSDK first
		// so WalletUtils has the application context when this check runs.
		if(WalletUtils.hasWalletInstalled()) {
			util.startPOA(getApplication(), this);
		}
	}

	public void requestStoragePermissions() {
		refreshFragments();
	}

	@Override
	public void onTreeUpdated() {
		refreshUi();
	}

	@Override
	public void refreshUi() {
		// Refreshes the pages, rebuilds the drawer tree from the current category map, and asks
		// the home-screen widget to update.
		refreshFragments();
		treeFragment.refreshTree(getDataManager().getHdtMap());

		sendBroadcast(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
	}

	public List<RecordSavedListener> findRecordSavedListeners() {
		List<RecordSavedListener> listeners = new ArrayList<>();
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof RecordSavedListener) {
				listeners.add((RecordSavedListener) f);
			}
		}
		return listeners;
	}

	@Override
	public void onTouchDown() {
		// Any touch on the calendar closes the popup menu.
		menuPopup.dismiss();
	}

	@Override
	public Set<Long> getHiddenCategoryIds() {
		return hiddenCalendarIds;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK capture reaches the image listeners. The path is cleared whatever the
		// result.
		if(111 == requestCode) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for (Fragment f : fragments) {
				if (resultCode == RESULT_OK && f instanceof CamControl.ImageClickListener) {
					((CamControl.ImageClickListener) f).onImageTapped(imagePath);
				}
			}
			imagePath = null;
		}
		// Photo taken for the currently recording time record
		if(1166 == requestCode) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			long timeId = AppPreferences.getRecordingTimeRecordId(this);
			// -1 means no record is recording. The image is saved at once without a location, and
			// the same object is saved again once a single GPS fix arrives.
			if(timeId != -1 && resultCode == RESULT_OK) {
				final TimeImage image = new TimeImage();
				image.setTimeRecordId(timeId);
				image.setImageUrl(imagePath);
				getDataManager().saveTimeImage(image);

				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Without either location permission no fix is asked for; the listeners below still
				// get the photo.
				boolean enabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)
						&& (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
				if (enabled) {
					Criteria criteria = new Criteria();
					criteria.setAccuracy(Criteria.ACCURACY_FINE);

					// With a null looper, the callback runs on the calling thread's looper, here
					// the main thread.
					locationManager.requestSingleUpdate(criteria, new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							image.setLatitude(location.getLatitude());
							image.setLongitude(location.getLongitude());

							image.setGpsTime(location.getTime());
							image.setSpeed(location.getSpeed());
							// A fix bearing of 0 is treated as having no bearing, and the compass
							// heading is used instead.
							if(location.getBearing() == 0) {
								image.setBearing(bearing);
							} else {
								image.setBearing(location.getBearing());
							}

							getDataManager().saveTimeImage(image);

							// The recording id is read again because recording may have stopped
							// before the fix arrived. The fix also adds a route point to the
							// recording record.
							long timeId = AppPreferences.getRecordingTimeRecordId(MultiDayCalendarActivity.this);
							if(timeId != -1) {
								TimeWay way = new TimeWay(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getAltitude(), location.getTime());
								way.setTimeRecordId(timeId);
								getDataManager().saveTimeWay(way);
							}
						}

						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {

						}

						@Override
						public void onProviderEnabled(String provider) {

						}

						@Override
						public void onProviderDisabled(String provider) {

						}
					}, null);
				}

				// The listeners get the path before it is cleared. The location callback keeps the
				// `image` object rather than imagePath, so clearing it does not affect the later
				// save.
				for (Fragment f : fragments) {
					if (f instanceof CamControl.ImageClickListener) {
						((CamControl.ImageClickListener) f).onImageTapped(imagePath);
					}
				}
			}
			imagePath = null;
		}

		if (112 == requestCode) {
			if (resultCode == RESULT_OK) {
				String filePath = "";
				try {
					filePath = data
							.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet");
					File file = new File(filePath);

					// Decoding bounds only reads the image size without loading pixels. If the
					// file cannot be decoded, outWidth and outHeight stay -1. A missing result
					// Intent or path ends in the catch and is only printed.
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					bmpFactoryOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(),
							bmpFactoryOptions);
					if (bmpFactoryOptions.outWidth == -1
							|| bmpFactoryOptions.outHeight == -1) {
						Toast.makeText(this, "This is not an image",
								Toast.LENGTH_LONG).show();
						// Returning here also skips the super.onActivityResult call at the end.
						return;
					} else {
						imagePath = file.getAbsolutePath();
						List<Fragment> fragments = getSupportFragmentManager()
								.getFragments();
						for (Fragment f : fragments) {
							if (f instanceof CamControl.ImageClickListener) {
								((CamControl.ImageClickListener) f)
										.onImageTapped(imagePath);
							}
						}
						imagePath = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Every request code, the ones handled above included, also reaches the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {

        // Back sends the user to the home screen instead of finishing this activity, so the
        // calendar stays as it was.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The wallet context and the POA launch run before super.onCreate. The sensor fields are
		// set before the setup check because onPause and onResume use mSensorManager.
		setApplicationContextSDK();
		launchPOA();

		super.onCreate(savedInstanceState);

		setDebugSyncCredentials();

		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mSensorOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mOrientationSensorListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				// values[0] of the orientation sensor is the azimuth in degrees, rounded here to a
				// whole number.
				bearing = Math.round(event.values[0]);
			}
		};

		// When setup is not complete, the activity finishes without building any UI.
		if (!checkSetupComplete()) {
			finish();
		} else {
			eventLoader = new CalendarDayController(getSupportFragmentManager(), this);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			// Registered here and unregistered in onDestroy. It receives the stopwatch started and
			// stopped broadcasts.
			timerReceiver = new TimerActionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.solvador.time.receivers.ACTION_STARTED");
			filter.addAction("com.solvador.time.receivers.ACTION_STOPED");
			registerReceiver(timerReceiver, filter);

			// Restores the camera target path if the activity was recreated while the camera was
			// open, so the 111 or 1166 result still finds the file.
			if(savedInstanceState != null) {
				if(savedInstanceState.containsKey("_imagePath")) {
					imagePath = savedInstanceState.getString("_imagePath");
				}
			}

		    boolean sundayWeekStart = AppPreferences
					.isSundayWeekStart(this);
			int cViewModeDays = AppPreferences.getCalendarDayConfig(this);
			hiddenCalendarIds = AppPreferences.getFilterConfig(this);

			try {

                int apiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

                // The ad layout and ad request are used only when the app is not restore-only and
                // the API level is at least Gingerbread (9).
                if(!((BackupHost) getApplication()).isRestoreOnly() && apiVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    setContentView(R.layout.calendar_with_ads);
                    AdView adView = (AdView) this.findViewById(R.id.adAdView);
                    AdRequest adRequest = new AdRequest.Builder()
							.build();
                    adView.loadAd(adRequest);
                } else {
                    setContentView(R.layout.calendar);
                }

			calendarAdapter = new CalendarPagerAdapter(getSupportFragmentManager(),
						CalendarPagerAdapter.ViewMode.fromDays(cViewModeDays),
						sundayWeekStart, this);

                viewPager = (MyCalendarViewPager) findViewById(R.id.weekPager);
                viewPager.setOffscreenPageLimit(0);
                viewPager.setAdapter(calendarAdapter);
				// The adapter must be attached before goToToday, which calls indexOf and moves the
				// pager.
				goToToday(false);

                ((LinearLayout) findViewById(R.id.llMainWrapper))
                        .setBackgroundColor(getResources().getColor(
                                AppTheme.getCurrent(this).getDisabledColor()));

                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                treeFragment = (TreeViewFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.treeViewFragment);


                setupButtons();

                // buildSubmenuItems always yields six items, so the menu shows two rows of three
                // in portrait and one row of six in landscape.
                menuPopup = new MenuPopup(this, this, getLayoutInflater());
                menuPopup.setDismissOnClick(true);
                menuPopup.setPortraitItemsPerRow(3);
                menuPopup.setLandscapeItemsPerRow(6);

                if (!menuPopup.isShowing()) {
                    try {
                        menuPopup.setItems(buildSubmenuItems());
                    } catch (Exception e) {
                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                        b.setTitle("Menu error!");
                        b.setMessage(e.getMessage());
                        b.show();
                    }
                }

                if (openDrawerOnStart)
                    drawerLayout.openDrawer(Gravity.LEFT);

                // Intents are handled after the UI is built, because handleRecordClick shows
                // dialogs and refreshes fragments.
                handleIntent(getIntent());

                try {
                    // A failed billing inventory query is only reported, and the screen still
                    // opens.
                    baseHelper.queryInventory();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // If any setup step fails, the user is sent to the paid or free data management
                // screen and this activity finishes.
                if(isPaidVersion())
					startActivity(new Intent(this, DataManagementActivity.class));
				else
					startActivity(new Intent(this, FreeDataManagementActivity.class));
				finish();

            }
        }
    }

    @Override
	protected void onDestroy() {
		// Both helpers skip receivers that are already gone.
		unregisterTimerReceiver();
		unregisterWifiReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;

		switch (keyCode) {
			// The hardware menu key opens or closes the popup menu and consumes the event, while
			// every other key goes to the base class.
			case KeyEvent.KEYCODE_MENU:
				toggleMenu();
				consumed = true;
				break;
			default: {
				consumed = super.onKeyDown(keyCode, event);
			}
		}
		return consumed;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Widget taps on a running instance arrive here rather than through onCreate.
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		// The sensor is active only between onResume and onPause, so bearing updates only while
		// the screen is in the foreground.
		mSensorManager.unregisterListener(mOrientationSensorListener);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mSensorManager.registerListener(mOrientationSensorListener, mSensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);

		// Startup dialogs come first, then the page refresh and tree rebuild. The fullscreen flag
		// follows the preference on every resume, and the update check runs last.
		showStartupDialogs();
		refreshFragments();
		treeFragment.refreshTree(getDataManager().getHdtMap());
		if (AppPreferences.isShowCalendarInFullscreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		checkForUpdate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // Only a pending camera or picker path is saved, and onCreate restores it from the same
        // key.
        if(imagePath != null) {
            outState.putString("_imagePath", imagePath);
        }
		super.onSaveInstanceState(outState);
	}

	public void setApplicationContextSDK() {
		WalletUtils.setContext(getApplicationContext());
	}

	@Override
	public Set<BluetoothDevice> getBondedDevices() {
		// Returns the devices already paired with the default Bluetooth adapter obtained in
		// onCreate.
		return bluetoothAdapter.getBondedDevices();
	}

	@Override
	public void startScanning() {
		WifiManager myWifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Any earlier scan receiver is removed before a new one registers for the scan-results
		// broadcast, and only then does the scan start.
		unregisterWifiReceiver();
		wifiReceiver = new WifiScanReceiver(myWifiManager);

		IntentFilter filter = new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(wifiReceiver, filter);
		myWifiManager.startScan();
	}

	@Override
	public void onRefreshRequested() {
		eventLoader.onRefreshRequested();
	}

	MultiDayCalendarActivity asContext() {
		return this;
	}

	/**
	 * One-shot receiver: it passes the scan results to the fragments, then unregisters itself
	 * through the outer method, which also clears wifiReceiver.
	 */
	class WifiScanReceiver extends BroadcastReceiver {

		WifiManager wifiManager;

		public WifiScanReceiver(WifiManager wifiManager) {
			this.wifiManager = wifiManager;
		}

		public void onReceive(Context c, Intent intent) {
			onWifiResults(wifiManager.getScanResults());
			unregisterWifiReceiver();
		}
	}

	/**
	 * Updates the open StopwatchFragment, if any, when recording starts or stops. The action
	 * strings must match the ones added to the filter in onCreate, spelling included.
	 */
	public class TimerActionReceiver extends BroadcastReceiver {

		/**
		 * Returns the first attached StopwatchFragment, or null when the stopwatch dialog is not
		 * open.
		 */
		private StopwatchFragment findStopwatchFragment() {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof StopwatchFragment) {
					return (StopwatchFragment) f;
				}
			}
			return null;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.solvador.time.receivers.ACTION_STARTED")) {
				Log.i("MultiDayCalendarActivit", "onReceive ACTION_STARTED: "
						+ AppPreferences.getRecordingTimeRecordId(context));

				StopwatchFragment f = findStopwatchFragment();
				if (f != null) {
					f.showCurrentRecord();
				}
			}
			if (action.equals("com.solvador.time.receivers.ACTION_STOPED")) {
				Log.i("MultiDayCalendarActivit", "onReceive ACTION_STOPED: "
						+ AppPreferences.getRecordingTimeRecordId(context));

				StopwatchFragment f = findStopwatchFragment();
				if (f != null) {
					f.reset();
				}
			}
		}
	}
}
