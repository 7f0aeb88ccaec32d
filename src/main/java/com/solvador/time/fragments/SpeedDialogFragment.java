/*
 * Loads one time record by the id in the fragment arguments, turns its stored way points into
 * speed segments with a SpeedTracker, and draws them as a chart with speed labels on the vertical
 * axis. onCreate reads the id, onCreateView binds the views, and each onResume rebuilds speedData
 * from the database and renders it. A null speedData, meaning the record was not found, shows the
 * no-data view instead of the chart.
 */
package com.solvador.time.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.solvador.time.BaseActivity;
import com.solvador.time.R;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.speed.SpeedTracker;
import com.dravavik.commons.dialog.BaseDialogFragment;
import com.dravavik.commons.graph.SpeedChart;
import com.dravavik.commons.graph.SpeedChartData;
import com.dravavik.commons.graph.SpeedHeader;
import com.dravavik.commons.graph.SpeedPoint;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.DistanceFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeedDialogFragment extends BaseDialogFragment { 

	LinearLayout rootLayout;
	SpeedChart speedChart;
	SpeedHeader speedHeader;
	
	private long timeId;
	/**
	 * Number of axis divisions; renderChart makes one label per division and passes the same count
	 * to the chart.
	 */
	public int barCount = 10;
	public SpeedTracker speedData;

	public boolean loaded = false;

	private View noDataView;

	private DistanceFormatter distanceFormatter;

	private HorizontalScrollView scrollView;


	public TrackingDao getController() {
		return ((BaseActivity) getActivity()).getDataManager();
	}

	/**
	 * Returns null only when the lookup yields a record without a prime key; a found record with
	 * no usable points still returns a tracker, so the chart is drawn with no segments rather than
	 * the no-data view.
	 */
	public SpeedTracker buildSpeedData() {

		// load the record
		TimeRecord record = getController().findRecordById(timeId);

		if (record.getPrimeKey() == null) {
			return null;
		} else {

			// get the found sample-points for the record
			record.setWayPoints(getController().findTimeWaysByRecordId(timeId));


			// The tracker gets the device locale's country name in English, and its units field
			// then supplies the speed factor and label used below.
			String country = getResources().getConfiguration().locale.getDisplayCountry(Locale.ENGLISH);
			SpeedTracker speedTracker = new SpeedTracker(country);

			if ((record.getWayPoints() == null) || record.getWayPoints().isEmpty()) {
				// NO DATA
			} else {
				for (TimeWay point : record.getWayPoints()) {
					// Points with no speed or a speed of exactly zero are skipped, so they add no
					// samples; kept speeds are converted with the unit factor before being added.
					if ((point.getSpeed() != null) && !point.getSpeed().equals(0f)) {
						speedTracker.addLocation(point.getSpeed()*speedTracker.units.getSpeedFactor(), point.getTime(), point.getLatitude(), point.getLongitude());
					}
				}
				speedTracker.flush();
			}
			speedTracker.buildSplitSegments();
			
			return speedTracker;
		}

	}

	private void renderChart() {
		// This null comes from buildSpeedData; besides showing the no-data view it tints the
		// vColor view with the theme's primary color.
		if(speedData==null){
			noDataView.setVisibility(View.VISIBLE);
			View colorView = rootLayout.findViewById(R.id.vColor);
			colorView.setBackgroundColor(getResources().getColor(AppTheme.getCurrent(getContext()).getPrimaryColor()));
		}else{
			List<String> yAxisLabels = new ArrayList<String>();

			// Labels start at zero and step by scaleMax / barCount, so the max itself gets no
			// label: with a max of 20 and 10 bars they read 0, 2, ... 18 as whole numbers, and
			// with a max of 5 they read 0.0, 0.5, ... 4.5, since only maxima above 12 are rounded.
			float maxDistance = speedData.getScaleMax();
			float dy = maxDistance / barCount;
			float currentDistance = 0;

			for (int i = 0; i < barCount; i++) {

				String axisValue = "";
				if (maxDistance > 12) {
					axisValue = Integer.valueOf(Math.round(currentDistance)).toString();
				} else {
					// String.format uses the default locale, so the decimal separator follows it.
					axisValue = String.format("%.1f", currentDistance);
				}
				yAxisLabels.add(axisValue + speedData.units.getSpeedLabel());
				currentDistance += dy;
			}

			// The chart gets the total elapsed time and the scale max, then one point per segment
			// holding its elapsed time and speed.
			SpeedChartData data = new SpeedChartData(speedData.getElapsed(), speedData.getScaleMax());

			for (SpeedTracker.Segment segment : speedData.getSegments()) {
				data.points.add(new SpeedPoint(segment.getElapsed(), segment.getSpeed()));
			}

			speedChart.barCount = barCount;
			speedChart.setData(data);
			speedHeader.setLabels(yAxisLabels);

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments holding a timeId, which newInstance sets; a fragment created any other
		// way has null arguments here.
		timeId = getArguments().getLong("timeId");
		distanceFormatter = new DistanceFormatter(AppPreferences.getActiveUnit(getActivity()));
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		rootLayout = (LinearLayout) inflater.cloneInContext(getActivity()).inflate(R.layout.speed_dialogfragment, null);

		
		Button close = (Button) rootLayout.findViewById(R.id.btClose);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		noDataView = rootLayout.findViewById(R.id.lvNoData);
		speedChart = (SpeedChart) rootLayout.findViewById(R.id.timeChart);
		speedHeader = (SpeedHeader) rootLayout.findViewById(R.id.timeHeader);
		scrollView = (HorizontalScrollView) rootLayout.findViewById(R.id.scrollview);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_stopwatch_white));
		
		return rootLayout;
	}



	@Override
	public void onResume() {
		super.onResume();
		buildSpeedData();
		// The result goes into speedData, the field renderChart reads; rebuilding on every resume
		// picks up any change in the stored points.
		speedData = buildSpeedData();
		renderChart();
	}

	public static SpeedDialogFragment newInstance(Long timeId){
		SpeedDialogFragment dialog = new SpeedDialogFragment();
		Bundle arguments = new Bundle();
		// putLong unboxes timeId, so a null id throws here.
		arguments.putLong("timeId", timeId);
		dialog.setArguments(arguments);
		return dialog;
	}

}
