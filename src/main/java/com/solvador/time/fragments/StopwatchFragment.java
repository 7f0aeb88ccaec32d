/*
 * Runs the stopwatch dialog: picks a project, starts or stops a timed record through
 * TimerController, optionally with GPS tracking, and shows the running time. Starting goes through
 * startTracking, which may first open a project picker, a new-project dialog, a GPS warning or a
 * tracking-profile picker, and re-enters itself from their callbacks until it can start a record.
 * While resumed, tickTask reposts itself about once a second and reads the recording record id
 * from AppPreferences to redraw the dial and digital clock. onPause clears running to end that
 * loop, and onResume restarts it after restoring the running or idle view from the controller.
 */
package com.solvador.time.fragments;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.notification.RunningTimerInfo;
import com.solvador.time.notification.TimerController;
import com.solvador.time.service.LocationTrackerService;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.LocationUtils;
import com.dravavik.commons.controls.SimpleStopwatch;
import com.dravavik.commons.dialog.YesNoDialogFragment;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.DateFormats;
import com.dravavik.commons.util.DurationCalculator;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class StopwatchFragment extends BaseDialogFragment implements GpsProfileFragment.OnProfileSelectedListener{


	/**
	 * Implemented by activities that handle the camera button; for any other host openCamera does
	 * nothing.
	 */
	public interface StopwatchHost {

		void onCameraRequest();
	}
	public static int requestCode=778899001;
	
	Handler handler=new Handler();
	TextView titleView;
	private SimpleStopwatch stopwatchView;
	private Button startStopButton;
	private CheckBox gpsCheckBox;
	private TextView digitalClockView;
	private TimerController controller;
	/**
	 * Gates tickTask: set in onResume and cleared in onPause, so the loop ends at the first tick
	 * that finds it false.
	 */
	private boolean running;
	private EditText hdtTitleField;
	/**
	 * Project for the next record; preset from the default project preference in onCreate and
	 * replaced by the picker or the new-project dialog.
	 */
	private Hdt selectedHdt=null;
	private ImageButton assignHdtButton;
	
	LinearLayout inputFieldsLayout;
	LinearLayout imageCaptureLayout;
	Runnable tickTask=new Runnable(){
		@Override
		public void run() {
			if(running){
				// A stored id of -1 means nothing is recording, and the display is then held at
				// zero.
				Long recordingId= AppPreferences.getRecordingTimeRecordId(getActivity());
				if(!recordingId.equals(-1L)){
					TimeRecord runningRecord=getDatabase().findRecordById(recordingId);
					// Elapsed time is recomputed from the stored start on every tick rather than
					// counted, so late or missed ticks do not make the clock drift.
					Duration delta=DurationCalculator.durationBetween(runningRecord.getStart(), new LocalDateTime());
					stopwatchView.setElapsed(delta.toPeriod());
					
					digitalClockView.setText(DateFormats.getHmsFormatter().print(delta.toPeriod()));
				}else{
					stopwatchView.setElapsed(new Duration(0).toPeriod());		
					digitalClockView.setText("00:00:00");
				}
				
				
				// wait until the next full second
				int sleepMillis=1000-new DateTime().getMillisOfSecond();
				handler.postDelayed(tickTask, sleepMillis);
			}


		}

	};
	
	

	public StopwatchFragment() {
	}

	private void showRunningRecord(RunningTimerInfo recordInfo) {
		gpsCheckBox.setEnabled(false);
		// While recording, the GPS box cannot be changed and only mirrors whether the location
		// tracker service is running.
		gpsCheckBox.setChecked(LocationTrackerService.isRunning);
		startStopButton.setText(R.string.stopwatch_stop);
		hdtTitleField.setText(recordInfo.title	);
		stopwatchView.setImageResource(R.drawable.blackplainclock_pressed);
		titleView.setText(recordInfo.title);
		inputFieldsLayout.setVisibility(View.GONE);
		imageCaptureLayout.setVisibility(View.VISIBLE);
	}

	private void startTracking(String trackingProfile) {
		// Without a project nothing starts here: a non-empty database opens the picker with
		// execTrack true, an empty one opens the new-project dialog, and both call startTracking
		// again once a project is set.
		if(selectedHdt==null){
			if(!getDatabase().isDatabaseEmpty()){
				openHdtPicker(true);
			}else{
			// new project dialog
			String dialogTitle = getResources().getString(R.string.tv_popupCategory_title_newtop);
			CategoryDialogFragment dialog = CategoryDialogFragment.newForParent(0l, dialogTitle);
			CategoryDialogFragment.OnCategorySavedListener listener = new CategoryDialogFragment.OnCategorySavedListener() {
				@Override
				public void onHdtSaved(Hdt hdt) {
					// The activity must implement OnCategorySavedListener, since the saved project
					// is also handed to it through a cast.
					selectedHdt=hdt;
					hdtTitleField.setText(selectedHdt.getTitle());
					startTracking(null);
					((CategoryDialogFragment.OnCategorySavedListener) getActivity()).onHdtSaved(hdt);
				}
			};
			dialog.mListener = listener;
			dialog.show(getFragmentManager(), "7890");
			}
		}else{
			if(gpsCheckBox.isChecked()){
					// If the box is checked but the GPS provider is off, a warning shows and
					// nothing starts; the user has to tap start again.
					boolean isGpsActive=LocationUtils.isProviderEnabled(LocationManager.GPS_PROVIDER, getActivity());
					//test for gps
					if(!isGpsActive){
						YesNoDialogFragment gpsWarningFragment = YesNoDialogFragment.newInstance(R.string.stopwatch_warn_gps_title, R.string.stopwatch_warn_gps_summary, R.string.bt_Ok);
						gpsWarningFragment.show(getFragmentManager(), "YesNoDialogFragment");
						return;
					}else{
						// A stored profile of "0" means none is remembered, so the profile picker
						// opens and the start resumes in onProfileSelected with the chosen id.
						if(trackingProfile==null){
							trackingProfile=AppPreferences.getTrackingProfile(getActivity());
							if(trackingProfile.equals("0")){
								GpsProfileFragment profileDialog = GpsProfileFragment.newInstance();
								profileDialog.show(getActivity().getSupportFragmentManager(), "TRACKING_PROFILE_DIALOG");
								return;
							}
						}
					}
			}

			TimeRecord record=new TimeRecord();
			// The start is cut to a whole second, matching the whole-second display.
			record.setStart(new LocalDateTime().withMillisOfSecond(0));
			record.setHdtId(selectedHdt.getPrimeKey());
			RunningTimerInfo info = controller.startRecording(record, trackingProfile);

		
			showRunningRecord(info);
		}
	}
	
	private void openHdtPicker(final boolean execTrack) {
		ChooseHdtDialogFragment dialog=ChooseHdtDialogFragment.newInstance();
		dialog.listener = new ChooseHdtDialogFragment.OnHdtChosenListener() {
			
			@Override
			public void onHdtChosen(Long id, String title) {
				// The chosen id is read again from the database; if no project is found the
				// selection becomes null and nothing else happens.
				selectedHdt=getDatabase().findHdtById(id);
				if(selectedHdt!=null){
					hdtTitleField.setText(selectedHdt.getTitle());
					if(execTrack){
						startTracking(null);
					}
				}
			}
		};
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		dialog.show(getFragmentManager(), "1234");
	}
	
	public static StopwatchFragment newInstance(){
		return new StopwatchFragment();
	}

	@Override
	public String getScreenName() {
		return "Stopwatch";
	}
	
	@Override
	public void onProfileSelected(String trackingId, boolean remember) {
		// A remembered id is read from preferences by later starts instead of showing the picker
		// again, unless that id is "0".
		if(remember){
			AppPreferences.setTrackingProfile(getActivity(), trackingId);
		}
		startTracking(trackingId);
	}
	
	/**
	 * Public entry for the host; the views bound in onCreateView must already exist when this
	 * runs.
	 */
	public void showCurrentRecord() {
		RunningTimerInfo info=controller.getRecordingInfo();
		showRunningRecord(info);
	}
	public void reset() {
		resetView();
	}
	
	private void openCamera(){
		Activity activity = getActivity();
		if(activity instanceof StopwatchHost){
			((StopwatchHost)activity).onCameraRequest();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Long defaultHdtPrimeKey=AppPreferences.getDefaultHdt(getActivity());
		if(!defaultHdtPrimeKey.equals(-1L)){
			selectedHdt=getDatabase().findHdtById(defaultHdtPrimeKey);
		}
		// The activity must be a MultiDayCalendarActivity, since it is cast and handed to the
		// controller.
		controller=new TimerController(getActivity(), getDatabase(), (MultiDayCalendarActivity)getActivity());
	}
	
	private void stopTracking() {
		// The view returns to idle before the controller stops the recording.
		resetView();
		controller.stopCurrentRecording();
	}
	
	private void resetView() {
		gpsCheckBox.setEnabled(true);
		// When idle, the GPS box is enabled and checked exactly when the GPS provider is on.
		gpsCheckBox.setChecked(LocationUtils.isProviderEnabled(LocationManager.GPS_PROVIDER, getActivity()));
		startStopButton.setText(R.string.stopwatch_start);
		digitalClockView.setText("00:00:00");
		stopwatchView.setElapsed(new Duration(0).toPeriod());
		stopwatchView.setImageResource(R.drawable.blackplainclock);
		inputFieldsLayout.setVisibility(View.VISIBLE);
		imageCaptureLayout.setVisibility(View.GONE);
		titleView.setText(R.string.StopwatchPopup_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = (ScrollView) inflater.cloneInContext(getActivity()).inflate(R.layout.simplestopwatch, null);
		
		titleView=(TextView) scrollView.findViewById(R.id.tvTitle);
		
		LinearLayout imageBackgroundLayout = (LinearLayout) scrollView.findViewById(R.id.ll_digitalclock_background);
		imageBackgroundLayout.setBackgroundColor(getResources().getColor(AppTheme.getCurrent(getActivity()).getQuinaryColor()));
		stopwatchView = (SimpleStopwatch) scrollView.findViewById(R.id.iv_tower);
		startStopButton = (Button) scrollView.findViewById(R.id.ibt_StartStop);
		digitalClockView=(TextView) scrollView.findViewById(R.id.tv_widget_digitalclock);
		gpsCheckBox=(CheckBox) scrollView.findViewById(R.id.cb_recordWay);
		assignHdtButton	=(ImageButton) scrollView.findViewById(R.id.m_ibtAssign_hdt);
		assignHdtButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openHdtPicker(false);
			}
		});
		
		hdtTitleField=(EditText) scrollView.findViewById(R.id.m_etHdt_readonly);
		if(selectedHdt!=null){
			hdtTitleField.setText(selectedHdt.getTitle());
		}
		startStopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The controller's recording state, not the button text, decides whether a tap
				// stops or starts.
				if(controller.isRecording()){
					stopTracking();
				}else{
					startTracking(null);
				}
				
			}
		});
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		scrollView.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_stopwatch_white));
		inputFieldsLayout=(LinearLayout) scrollView.findViewById(R.id.llInputFields);
		imageCaptureLayout=(LinearLayout) scrollView.findViewById(R.id.llImageCapture);
		ImageButton cameraButton=(ImageButton) scrollView.findViewById(R.id.ibtCamera);
		cameraButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		
		return scrollView;
	}


	@Override
	public void onPause() {
		running=false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		RunningTimerInfo info=controller.getRecordingInfo();
		if(info==null){
			resetView();
		}else{
			showRunningRecord(info);
		}


		// The zero-delay post only queues the first tick; running is set right after, so that tick
		// goes on to reschedule itself.
		handler.postDelayed(tickTask, 0);
		running=true;
	}
}
