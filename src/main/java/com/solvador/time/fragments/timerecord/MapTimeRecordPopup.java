/*
 * Shows an existing time record together with its recorded route on a map. onCreate loads the
 * record and its way points by the primeKey argument, then creates a MapView whose ready callback
 * draws the route, labelled with addresses from the stored way metadata. onCreateView uses
 * setupTabs so that setupTabContent can make the map placeholder the third tab, then inserts the
 * MapView into it. It also wires one button that recomputes the trip distance and another that
 * opens a full map activity. showWayDetails writes addresses and distance from the metadata into
 * text views, and each fragment lifecycle callback is forwarded to the MapView this fragment owns.
 */
package com.solvador.time.fragments.timerecord;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.solvador.time.R;
import com.solvador.time.TimeMapActivity;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;
import com.solvador.time.service.WayMetadataService;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.RouteOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Presents a Popup for editing a time-record with a recorded way. This class
 * extends the basic TimeRecordPopup class overriding methods to set the
 * content of tabs to show the main form-inputs, photos and the map showing the
 * recorded locations.
 */
public class MapTimeRecordPopup extends TimeRecordPopup {

	private MapView mapView;
	/**
	 * Loaded in onCreate; it is never null afterwards because a null result is replaced by an
	 * empty list. It is read by the map callback and by showWayDetails.
	 */
	private List<TimeWay> ways;
	/**
	 * These three views are looked up in setupTabContent, which setupTabs calls before
	 * showWayDetails can run.
	 */
	private TextView distanceView;
	private TextView startView;
	private TextView destinationView;

	/**
	 * Creates a popup for the given TimeRecord
	 * 
	 * @param primeKey
	 *            the prime key of the {@link TimeRecord} which will be shown by
	 *            the popup
	 */
	public static MapTimeRecordPopup newInstance(Long primeKey) {
		MapTimeRecordPopup instance = new MapTimeRecordPopup();
		Bundle b = new Bundle();
		b.putLong("primeKey", primeKey);
		instance.setArguments(b);
		return instance;
	}

	/**
	 * Shows start, destination and distance of the recorded way, the distance
	 * regarding the users locale (miles or km)
	 */
	private void showWayDetails(TimeRecord record, List<TimeWay> waypoints) {

		// At least two way points are needed; with zero or one, the views keep whatever the layout
		// gave them.
		if (waypoints.size() > 1) {
			WayData meta = getDatabase().findWayDataByRecordId(record.getPrimeKey());

			if (meta != null) {

				// Addresses are shown only when both are known, so a route is never labelled with
				// just one end.
				if (meta.getDestinationAdress() != null
						&& meta.getStartAdress() != null) {
					startView.setText(meta.getStartAdress());
					destinationView.setText(meta.getDestinationAdress());
					startView.setVisibility(View.VISIBLE);
					destinationView.setVisibility(View.VISIBLE);
				}
				if (meta.getDistance() != null) {
					StringBuilder sb = new StringBuilder();

					String distance;
					// The unit is chosen by the English display name of the resource locale's
					// country: only "United States" gets miles, and every other country gets
					// kilometres.
					if (getResources().getConfiguration().locale
							.getDisplayCountry(Locale.ENGLISH).equals("United States")) {
						// The stored distance is divided as metres; for example, 16093.44 gives
						// "10.00miles" here or "16.09km" below, with no space before the unit and
						// a decimal separator from the default locale.
						distance = String.format("%.2f",
								meta.getDistance().floatValue() / 1609.344F);
						distance += "miles";
					} else {
						distance = String.format("%.2f",
								meta.getDistance().floatValue() / 1000F);
						distance += "km";
					}
					// The localized label, a space and the formatted distance are joined into one
					// line.
					sb.append(getText(R.string.way_distance)).append(" ")
							.append(distance);
					distanceView.setText(sb.toString());
				}

			}

		}

	}

	@Override
	public String getScreenName() {
		return "TimeRecordWithMap";
	}

	/**
	 * Uses the map placeholder as content of the given tab and looks up the
	 * views showing the way details
	 */
	@Override
	protected void setupTabContent(TabHost.TabSpec tab,
			LinearLayout layout) {
		// Only the placeholder becomes the tab content here; the MapView itself is added in
		// onCreateView.
		tab.setContent(R.id.locationplaceholder);
		distanceView = (TextView) layout.findViewById(R.id.tvWayDistance);
		startView = (TextView) layout.findViewById(R.id.tvWayStart);
		destinationView = (TextView) layout
				.findViewById(R.id.tvWayDestiantion);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("REMEMBER_PATH")) {
				imageUrl = savedInstanceState.getString("REMEMBER_PATH");
			}
		}

		// open existing record
		Long recordId = getArguments().getLong("primeKey");
		// getLong returns 0 when the key is absent; newInstance, the only factory shown, always
		// sets it.
		timeRecord = getDatabase().findRecordById(recordId);
		ways = getDatabase().findTimeWaysByRecordId(recordId);
		if (ways == null) {
			ways = new ArrayList<TimeWay>();
		}

		// The MapView is created in onCreate so the lifecycle callbacks below always have a view
		// to forward to, and it receives the same saved state that onSaveInstanceState filled.
		mapView = new MapView(getActivity(), new GoogleMapOptions());
		mapView.onCreate(savedInstanceState);
		try {
			// A failure to initialize the maps library is printed and ignored, and map setup goes
			// on.
			MapsInitializer.initialize(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}

		//Draws the route onto the map showing the tracked positions
		mapView.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap map) {

				// These are parallel arrays: index i holds the latitude and longitude of the i-th
				// way point, in the order the database returned them.
				double[] latitudes = new double[ways.size()];
				double[] longitudes = new double[ways.size()];

				for (int i = 0; i < ways.size(); i++) {
					latitudes[i] = ways.get(i).getLatitude();
					longitudes[i] = ways.get(i).getLongitude();
				}

				String startAdress = null;
				String destinationAdress = null;
				// The metadata is read when the map is ready, and a missing address falls back to
				// the generic start or destination string.
				WayData meta = getDatabase().findWayDataByRecordId(
						timeRecord.getPrimeKey());
				if (meta != null) {
					startAdress = meta.getStartAdress();
					destinationAdress = meta.getDestinationAdress();
				}

				if (startAdress == null) {
					startAdress = getResources().getString(
							R.string.map_start);
				}

				if (destinationAdress == null) {
					destinationAdress = getResources().getString(
							R.string.map_destination);
				}

				RouteOverlay overlay = new RouteOverlay((map),
						getActivity(), 3);

				// The route is drawn from the first to the last coordinate, with the two address
				// strings as its end labels.
				overlay.draw(startAdress, destinationAdress, latitudes,
						longitudes, null, null);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		LayoutInflater localInflater = inflater.cloneInContext(getActivity());

		LinearLayout popupLayout = (LinearLayout) localInflater.inflate(
				R.layout.timerecord_with_map_dialogfragment, null);

		setupTabs(popupLayout);

		// fillControls and camControl depend on the controls that setupTabs just looked up.
		fillControls(timeRecord);
		camControl.setImageViewMode(timeRecord.getImageUrl());
		if (imageUrl != null) {
			onImageTapped(imageUrl);
		}
		((LinearLayout) popupLayout
				.findViewById(R.id.locationplaceholder)).addView(mapView, 0);

		Button showOnMapButton = (Button) popupLayout
				.findViewById(R.id.btShowOnMap2);

		Button retakeButton = (Button) popupLayout
				.findViewById(R.id.btRetakte);
		retakeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The metadata is created when none exists and linked to the record before the
				// service recomputes the distance. showWayDetails then reads the metadata from the
				// database again instead of using this object.
				WayData data = getDatabase().findWayDataByRecordId(
						timeRecord.getPrimeKey());
				if (data == null) {
					data = new WayData();
					data.setTimeRecordId(timeRecord.getPrimeKey());

				}
				WayMetadataService.updateTripDistance(data, getDatabase(),
						getActivity());
				showWayDetails(timeRecord, ways);

			}
		});

		showOnMapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TimeMapActivity.class);
				// The record key is passed as the "primeKey" extra of the map activity.
				intent.putExtra("primeKey", timeRecord.getPrimeKey());
				getActivity().startActivity(intent);
			}
		});

		// This fills the address and distance views once, when the view is built.
		showWayDetails(timeRecord, ways);

		setTitle(getResources()
				.getString(R.string.TimeRecordPopup_Title_edit));

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		popupLayout.setBackgroundDrawable(getResources().getDrawable(
				AppTheme.getCurrent(getActivity()).getPopupBackground()));
		return popupLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mapView is assigned in onCreate, which always runs before onResume.
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (imageUrl != null) {
			outState.putString("REMEMBER_PATH", imageUrl);
		}
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			// The MapView writes its state into the same bundle after the fragment does, and
			// onCreate hands that bundle back to mapView.onCreate.
			mapView.onSaveInstanceState(outState);
		}
	}
}
