/*
 * Asks for a date range, starts a sync for a user against a server, then shows progress. The host
 * activity takes part by implementing SyncListener. startSync calls onSyncRequested once the range
 * is valid and the device is online, the cancel button asks canStop and onStopRequested, and
 * onResume uses canStop to restore the running view. showRunning swaps the date controls for the
 * progress layout and blocks the back key, and showInfo can update the progress text from any
 * thread. The dialog can't be cancelled by a touch outside or the system cancel path.
 */
package com.dravavik.commons.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.controls.DateEditText;
import com.dravavik.commons.util.NetworkUtils;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class SyncDialogFragment extends BaseDialogFragment {

	private TextView titleView;
	TextView emailView;
	private DateEditText startDate;
	private DateEditText endDate;
	private Button syncButton;
	private Button cancelButton;
	private String user;
	private String server;
	private LinearLayout controlsLayout;
	private LinearLayout progressLayout;
	private TextView infoView;
	private Button completeButton;
	private LinearLayout bottomControls;
	private LinearLayout completedLayout;
	private TextView completeNotification;
	private TextView stoppingView;
	private boolean syncRunning = false;

	/**
	 * Installed only once a sync runs. Consuming back keeps the user from leaving mid-sync, while
	 * other keys pass through.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		}
	};

	public static SyncDialogFragment newInstance(String user, String server) {
		SyncDialogFragment f = new SyncDialogFragment();
		Bundle args = new Bundle();
		args.putString("user", user);
		args.putString("server", server);
		f.setArguments(args);
		return f;
	}

	private void startSync() {

		// A start after the end is rejected with an error dialog; equal dates are allowed.
		if (startDate.getDate().isAfter(endDate.getDate())) {
			YesNoDialogFragment.newInstance(AppResources.StringResources.dialog_invalidTimeConfiguraiton_title, AppResources.StringResources.dialog_invalidTimeConfiguraiton_message, AppResources.StringResources.bt_Ok).show(getFragmentManager(), "YesNoDialogFragment");
		} else {
			if (!NetworkUtils.isOnline(getActivity())) {
				YesNoDialogFragment d = YesNoDialogFragment.newInstance(AppResources.StringResources.no_internet_connection_title, AppResources.StringResources.no_internet_connection_message, AppResources.StringResources.dialog_yes, AppResources.StringResources.dialog_cancel);
				d.actionListener = new YesNoDialogFragment.ActionListener() {
					@Override
					public void onPositive() {
						// Yes repeats the whole check, so the offline dialog reappears until the
						// device is online or the user cancels.
						startSync();
					}

					@Override
					public void onNegative() {
					}
				};
				d.show(getFragmentManager(), "YesNoDialogFragment");
			} else {
				showRunning();
				FragmentActivity act = getActivity();
				if (act instanceof SyncListener) {
					((SyncListener) act).onSyncRequested(startDate.getDate().toLocalDateTime(new LocalTime(0, 0)), endDate.getDate().plusDays(1).toLocalDateTime(new LocalTime()));
				}
			}
		}
	}

	private void showRunning() {
		getDialog().setOnKeyListener(keyListener);
		controlsLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		syncButton.setEnabled(false);
		// syncRunning lets showInfo switch to the running view only once.
		syncRunning = true;
	}

	/**
	 * May be called from a background thread; the running view and the text update are posted to
	 * the UI thread.
	 */
	public void showInfo(final String info) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Progress text that arrives before showRunning has run switches the layout first,
				// so the text is visible.
				if (!syncRunning) {
					showRunning();
				}
				infoView.setText(info);
			}
		});
	}

	public interface SyncListener {
		public void onSyncRequested(LocalDateTime start, LocalDateTime end);

		public void onStopRequested();

		public boolean canStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getArguments().getString("user");
		server = getArguments().getString("server");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LayoutInflater theme_aware_inflater = inflater.cloneInContext(getActivity());
		final LinearLayout v = (LinearLayout) theme_aware_inflater.inflate(AppResources.Layouts.sync_popup, null);
		titleView = (TextView) v.findViewById(AppResources.Ids.m_tvSyncPopup_Title);
		bottomControls = (LinearLayout) v.findViewById(AppResources.Ids.ll_sync_bottom_controls);
		controlsLayout = (LinearLayout) v.findViewById(AppResources.Ids.ll_sync_controls);
		progressLayout = (LinearLayout) v.findViewById(AppResources.Ids.pbSyncRunning);
		infoView = (TextView) v.findViewById(AppResources.Ids.tvInfo);

		startDate = (DateEditText) v.findViewById(AppResources.Ids.m_etStartDate);
		endDate = (DateEditText) v.findViewById(AppResources.Ids.m_etEndDate);
		// The range defaults to the last 14 days up to today.
		startDate.setDate(LocalDate.now().minusDays(14));
		endDate.setDate(LocalDate.now());
		syncButton = (Button) v.findViewById(AppResources.Ids.m_bt_Sync);
		cancelButton = (Button) v.findViewById(AppResources.Ids.m_bt_Cancel);
		stoppingView = (TextView) v.findViewById(AppResources.Ids.tvStopping);

		completeNotification = (TextView) v.findViewById(AppResources.Ids.sync_complete_notification);
		completedLayout = (LinearLayout) v.findViewById(AppResources.Ids.ll_sync_completed);
		completeButton = (Button) v.findViewById(AppResources.Ids.m_bt_SyncComplete);

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSync();

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity act = getActivity();
				// If the activity doesn't implement SyncListener, Cancel does nothing. While a
				// sync can be stopped, the dialog stays open and shows the stopping note;
				// otherwise it closes.
				if (act instanceof SyncListener) {
					SyncListener listener = (SyncListener) act;
					if (listener.canStop()) {
						stoppingView.setVisibility(View.VISIBLE);
						listener.onStopRequested();
					} else {
						dismiss();
					}
				}
			}
		});

		emailView = (TextView) v.findViewById(AppResources.Ids.tvEmail);
		TextView website = (TextView) v.findViewById(AppResources.Ids.tvWebsite);
		// server is used as both the link target and the visible text.
		website.setText(Html.fromHtml("<a href=" + server + "><u>\"" + server + "\"</u><a/>"));

		String userHtml = "<u><b>" + user + "</b></u>";
		String template = getResources().getString(AppResources.StringResources.sync_email_info);
		// The sync_email_info string must contain the **email** marker, which is replaced by the
		// user name, underlined and bold.
		String text = template.replace("**email**", userHtml);
		emailView.setText(Html.fromHtml(text));

		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		applyWindowStyle();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity act = getActivity();
		if (act instanceof SyncListener) {
			SyncListener listener = (SyncListener) act;
			// Restores the running view when the fragment resumes while the activity still reports
			// a stoppable sync, for example after the activity is recreated.
			if (listener.canStop()) {
				showRunning();
			}
		}

	}
}
