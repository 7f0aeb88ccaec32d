/*
 * A compound view that finds the device's position, shows it as coordinates and then as a resolved
 * street address, and lets the user replace it with a typed address. startLocationSearch registers
 * a network listener and, when GPS is enabled, a second GPS listener. Both report through
 * locationCallback, which keeps the more accurate fix and starts a background address lookup for
 * it. The fields location, bestAccuracy and hasFix hold the state of the current search. Callers
 * read the outcome with getResult, and they must call stopLocationUpdates to unregister any
 * listener that is still active.
 */
package com.solvador.time.controls;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvador.time.R;
import com.solvador.time.callback.LocationCallback;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.location.LocationForwarder;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.LocationUtils;
import com.dravavik.commons.activity.TimeMapActivity;

public class LocationControl extends LinearLayout {

	private ProgressBar locationProgress;
	private TextView locationText;
	private EditText locationEdit;
	private LinearLayout locationInfoLayout;
	private LinearLayout editLocationLayout;
	private TimeLocation location;
	/**
	 * Set back to false whenever a search restarts. It becomes true after a provider fix, after a
	 * successful address lookup, or when the user opens the editor.
	 */
	public boolean hasFix = false;
	private ImageButton editLocationButton;
	private ImageButton cancelEditButton;
	private ImageButton refreshButton;
	private LocationForwarder networkListener;
	private LocationForwarder gpsListener;
	private LocationManager locationManager;
	/**
	 * A null value means the current search has no fix yet. A smaller value counts as better: with
	 * a network fix of 40 and a GPS fix of 8, the GPS fix replaces the network one, while a later
	 * 50 would be ignored.
	 */
	private Float bestAccuracy = null;
	private ProgressBar betterLocationProgress;
	private TextView betterLocationText;
	private LinearLayout betterLocationLayout;
	private Button turnOnGpsButton;
	private Button showOnMapButton;

	public LocationControl(Context context) {
		super(context);

		initView(context);
	}

	public LocationControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	/**
	 * Tells the three status messages this control writes into its own label apart from a real
	 * address, so those messages are never treated as a location.
	 */
	private Boolean isPlaceholderAddress(String location) {
		return (location.equals(getContext().getResources().getString(R.string.automatic_location_detection_disabled)))
				|| (location.equals(getContext().getResources().getString(R.string.automatic_location_not_enabled))
				|| (location.equals(getContext().getResources().getString(R.string.no_location_attached))));
	}

	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent and then added as the single child of this
		// LinearLayout.
		LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.locationcontrol, null);
		addView(view);
		betterLocationProgress = (ProgressBar) view.findViewById(R.id.m_pbTryToGetBetterLocation);
		betterLocationText = (TextView) view.findViewById(R.id.m_tvTryToGetBetterLocation);
		betterLocationLayout = (LinearLayout) view.findViewById(R.id.m_llScondListenerStillActive);
		turnOnGpsButton = (Button) view.findViewById(R.id.btTurnOnLocationServices);
		showOnMapButton = (Button) view.findViewById(R.id.btShowOnMap);

		showOnMapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		turnOnGpsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getContext().startActivity(intent);
			}
		});

		// This lookup goes through this view rather than the inflated child, and it finds the
		// button only because addView has already attached the child.
		refreshButton = (ImageButton) findViewById(R.id.ibRefreshLocation);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing bestAccuracy makes the next callback count as the first fix. Stopping
				// first keeps the old listeners from delivering into the new search.
				showOnMapButton.setVisibility(View.GONE);
				hasFix = false;
				stopLocationUpdates();
				bestAccuracy = null;
				startLocationSearch();
			}
		});

		locationProgress = (ProgressBar) view.findViewById(R.id.m_pgLocation);
		locationText = (TextView) view.findViewById(R.id.m_tvLocation);
		locationEdit = (EditText) view.findViewById(R.id.m_etLocation);
		locationInfoLayout = (LinearLayout) view.findViewById(R.id.m_llLocation);
		editLocationLayout = (LinearLayout) view.findViewById(R.id.m_llEditLocation);
		locationInfoLayout.setBackgroundResource(R.drawable.border);
		editLocationLayout.setBackgroundResource(R.drawable.border);

		editLocationButton = (ImageButton) view.findViewById(R.id.ibEditLocaiton);
		editLocationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops updates so that a late fix cannot overwrite the label while the user is
				// typing.
				stopLocationUpdates();
				showEditor();
				hasFix = true;

			}
		});

		// cancel the editing
		cancelEditButton = (ImageButton) view.findViewById(R.id.ibCancelEditLocaiton);
		cancelEditButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				locationInfoLayout.setVisibility(View.VISIBLE);
				editLocationLayout.setVisibility(View.GONE);
				// If the label still shows a status message, no location exists yet, so cancelling
				// starts a fresh search; otherwise the map button comes back only when a location
				// is held.
				if (isPlaceholderAddress(locationText.getText().toString())) {
					// there is no location yet. lets start the search
					hasFix = false;
					startLocationSearch();
				} else {
					if (location != null) {
						showOnMapButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void showCoordinates(Double latitude, Double longitude) {
		locationText.setVisibility(View.VISIBLE);
		String longitudeCaption = getContext().getResources().getString(R.string.longitute);
		String longitudeText = String.valueOf(longitude);
		String latitudeCaption = getContext().getResources().getString(R.string.latitute);
		String latitudeText = String.valueOf(latitude);

		// Longitude is written first and latitude second, each on its own line with a trailing
		// newline.
		locationText.setText(longitudeCaption + longitudeText + "\n" + latitudeCaption + latitudeText + "\n");

	}

	/**
	 * Displays the status iof the search process.
	 * 
	 * @param text
	 *            The text to be shown.
	 * @param showProgress
	 *            Indicates that the progress animation should be shown.
	 */
	private void showSearchStatus(String text, Boolean showProgress) {
		// The status row is shown every time, but the spinner only when showProgress is true, so
		// final messages such as a failed lookup appear without animation.
		betterLocationLayout.setVisibility(View.VISIBLE);
		betterLocationText.setVisibility(View.VISIBLE);
		betterLocationText.setText(text);
		if (showProgress) {
			betterLocationProgress.setVisibility(View.VISIBLE);
		} else {
			betterLocationProgress.setVisibility(View.GONE);
		}
	}

	private void resolveAddress(final TimeLocation location) {
		final AsyncTask<TimeLocation, Void, String> task = new AsyncTask<TimeLocation, Void, String>() {

			@Override
			protected String doInBackground(TimeLocation... params) {
				// Runs off the UI thread because the address lookup can block.
				return LocationUtils.getAddressFromLocation(params[0], getContext());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A lookup for a location that a better fix has replaced meanwhile is dropped.
				if (location != LocationControl.this.location) {
					return;
				}
				// Runs on the UI thread. A null result leaves the coordinates in the label and
				// adds a failure status below them.
				locationProgress.setVisibility(View.GONE);
				if (result != null) {

					setAdressToMainLabel(result);
					// Stores the address on the same TimeLocation object, so getResult later
					// returns it with the address filled in.
					location.setAddressLine(result);
					hasFix = true;
				} else {
					showSearchStatus(getContext().getResources().getString(R.string.address_could_not_be_resolved),
							false);
				}

			}
		};

		// Both the identity check in onPostExecute and the execute argument use the same instance
		// passed to resolveAddress.
		task.execute(location);
	}

	private void showLocation(Double longitude, Double latitude, String addressText) {
		StringBuilder builder = new StringBuilder();
		// Coordinates are shown only when no text is given, which is why callers that pass a
		// status text can supply -1 for both values.
		if (addressText == null) {
			builder.append(getContext().getResources().getString(R.string.longitute));
			builder.append(longitude);
			builder.append("\n");
			builder.append(getContext().getResources().getString(R.string.latitute));
			builder.append(latitude);
			builder.append("\n");
		} else {
			builder.append(addressText);
		}

		locationText.setText(builder.toString());
	}

	/**
	 * shows the loading message
	 */
	private void showLoading() {
		locationInfoLayout.setVisibility(View.VISIBLE);
		editLocationLayout.setVisibility(View.GONE);
		locationProgress.setVisibility(View.VISIBLE);
		locationText.setVisibility(View.GONE);
	}

	private void openMap() {
		if (location != null) {
			// The single location is wrapped in one-element arrays under the keys the map activity
			// reads. The address extra is added only when a lookup has already filled it in.
			Intent intent = new Intent(getContext(), TimeMapActivity.class);
			double[] lonList = new double[1];
			double[] latList = new double[1];
			latList[0] = location.getLatitude();
			lonList[0] = location.getLongitude();
			intent.putExtra("lstLong", lonList);
			intent.putExtra("lstLat", latList);
			if (location.getAddressLine() != null) {
				intent.putExtra("START_ADDY", location.getAddressLine());
			}
			getContext().startActivity(intent);

		}
	}

	/**
	 * shows the location editor.
	 */
	private void showEditor() {
		locationInfoLayout.setVisibility(View.GONE);
		editLocationLayout.setVisibility(View.VISIBLE);
		betterLocationLayout.setVisibility(View.GONE);
		showOnMapButton.setVisibility(View.GONE);
		// The editor is prefilled with the current label unless the label holds a status message,
		// in which case it starts empty.
		if (isPlaceholderAddress(locationText.getText().toString())) {
			locationEdit.setText("");
		} else {
			locationEdit.setText(locationText.getText());
		}

	}

	/**
	 * Shows the given address in the main label.
	 */
	private void setAdressToMainLabel(String address) {
		locationText.setText("" + address);
	}

	/**
	 * That method should now how to handle the business logic of getting the adress and displaying it. Just give it the
	 * location the if should run for.
	 */
	private void setCoordinatesAndStartLoadingAdress(TimeLocation location) {
		// Coordinates appear at once, and resolveAddress later overwrites them with the address
		// when the lookup succeeds.
		showCoordinates(location.getLatitude(), location.getLongitude());
		resolveAddress(location);
		updateShowOnMapButton(location);

	}

	/**
	 * This assumes that the control has been initalzed and all the UI handles are assigned.
	 */
	public void startLocationSearch() {

		// The network provider is required, and GPS is used only in addition to it. Each listener
		// asks for updates at least 5000 ms and 10 m apart. Any exception during registration is
		// printed and shown as a toast, leaving the spinner from showLoading visible.
		showLoading();
		if (AppPreferences.isAutoPositioning(getContext())) {
			Boolean networkEnabled = LocationUtils.isProviderEnabled(LocationManager.NETWORK_PROVIDER, getContext());
			if (networkEnabled) {
				turnOnGpsButton.setVisibility(View.GONE);
				try {
					// start a network listener which cares about forwarding the information
					networkListener = new LocationForwarder(locationCallback, LocationManager.NETWORK_PROVIDER);

					// now lets start the listener to get the first location
					locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, networkListener);

					// AND the second listener. This will get a better location if it can.
					Boolean canUseGps = LocationUtils.isProviderEnabled(LocationManager.GPS_PROVIDER, getContext());
					if (canUseGps) {
						gpsListener = new LocationForwarder(locationCallback, LocationManager.GPS_PROVIDER);
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, gpsListener);
						showSearchStatus(
								getContext().getResources().getString(R.string.try_to_get_better_location), true);

					} else {
						showSearchStatus(getContext().getResources().getString(R.string.gps_not_enabled), false);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(getContext(), ex.toString(), Toast.LENGTH_LONG).show();
				}

			} else {
				// network provider not enabled. do not use
				showResult(Double.valueOf(-1D), Double.valueOf(-1D),
						getContext().getResources().getString(R.string.automatic_location_not_enabled));
				turnOnGpsButton.setVisibility(View.VISIBLE);
			}
		} else {
			// show that it has been disabled by the settings
			showResult(Double.valueOf(-1D), Double.valueOf(-1D), getContext().getResources().getString(
					R.string.automatic_location_detection_disabled));

		}
	}

	/**
	 * Decides wheater the show on map button has to be shown.
	 */
	public void updateShowOnMapButton(TimeLocation location) {
		// The button appears only for a location that has both latitude and longitude, so a typed
		// address with no coordinates hides it.
		if (location != null) {
			if (location.getLatitude() == null || location.getLongitude() == null) {
				showOnMapButton.setVisibility(View.GONE);
			} else {
				showOnMapButton.setVisibility(View.VISIBLE);
			}
		} else {
			showOnMapButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A null text shows the coordinates together with a failed-lookup status; otherwise the text
	 * replaces them.
	 */
	public void showResult(Double longitude, Double latitude, String text) {
		locationProgress.setVisibility(View.GONE);
		locationInfoLayout.setVisibility(View.VISIBLE);
		locationText.setVisibility(View.VISIBLE);
		showLocation(longitude, latitude, text);
		if (text == null) {
			showSearchStatus(getContext().getResources().getString(R.string.address_could_not_be_resolved), false);
		}
	}

	public Boolean isEditing() {
		// Editing is read from the layout visibility rather than a flag, so it reflects exactly
		// what showEditor and the cancel button last set.
		return locationInfoLayout.getVisibility() == View.GONE && editLocationLayout.getVisibility() == View.VISIBLE;
	}

	public void stopLocationUpdates() {
		// locationManager is assigned only when a network search starts, so calling this before
		// any search does nothing, and calling it twice only repeats the removals.
		if (locationManager != null) {
			if (networkListener != null) {
				locationManager.removeUpdates(networkListener);
			}
			if (gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
			}
		}
	}

	/**
	 * If the location editor hasa manual address in there it will be returned. Otherwise it will return the loaded
	 * location.
	 */
	public TimeLocation getResult() {

		TimeLocation result = null;

		// Outside the editor, this returns the held location, which may be null or still lack an
		// address. In the editor, any text other than a status message becomes a new location with
		// only an address line; empty text gives an empty address line.
		if (!isEditing()) {
			// the location which we get from the automatic location determination
			result = location;
		} else {
			// got to be an manual edit location
			String address = locationEdit.getText().toString();
			if (!isPlaceholderAddress(address)) {
				result = new TimeLocation();
				result.setAddressLine(address);
			}
		}

		return result;
	}

	/**
	 * A location which has been attached
	 *  
	 */
	public void setLocation(TimeLocation location) {
		// A null argument shows the no-location message but leaves any previously held location in
		// the field.
		updateShowOnMapButton(location);
		if (location != null) {
			this.location = location;
			// lets check if we have an address already
			if (location.getAddressLine() != null && !location.getAddressLine().isEmpty()) {
				// we have an addresss. use it
				showResult(Double.valueOf(-1D), Double.valueOf(-1D), location.getAddressLine());
			} else {
				// got a location and need to start the address loading
				setCoordinatesAndStartLoadingAdress(location);
			}
		} else {
			showResult(Double.valueOf(-1D), Double.valueOf(-1D),
					getContext().getResources().getString(R.string.no_location_attached));

		}
	}

	// initalzie a callback function
	LocationCallback locationCallback = new LocationCallback() {

		@Override
		public void onLocationFound(Location location, Float accuracy, LocationForwarder forwarder) {

			// each listener only delivers one location
			locationManager.removeUpdates(forwarder);
			if (bestAccuracy == null) {
				// first call back
				LocationControl.this.location = new TimeLocation(location.getLatitude(), location.getLongitude());
				setCoordinatesAndStartLoadingAdress(LocationControl.this.location);
				bestAccuracy = accuracy;
			} else {
				// not the first call back
				if (bestAccuracy > accuracy) {
					LocationControl.this.location = new TimeLocation(location.getLatitude(), location.getLongitude());
					setCoordinatesAndStartLoadingAdress(LocationControl.this.location);
					bestAccuracy = accuracy;
				}

				// After a second fix arrives, the search for a better location is over, whether or
				// not that fix replaced the first.
				betterLocationLayout.setVisibility(View.GONE);
			}
			hasFix = true;
		}

	};

}
