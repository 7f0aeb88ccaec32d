/*
 * Adapts Android location updates into LocationCallback calls. Each call passes the location's
 * accuracy and the forwarder itself, so the receiver can tell which forwarder delivered the fix,
 * for example by reading tag.
 */
package com.solvador.time.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.solvador.time.callback.LocationCallback;

public class LocationForwarder implements LocationListener {

	private LocationCallback callback;

	public String tag = "no Name";

	public LocationForwarder(LocationCallback callback, String tag) {
		super();
		this.callback = callback;
		this.tag = tag;
	}

	/**
	 * getAccuracy returns a primitive float that is boxed here. The callback must be non-null, or
	 * the first update throws NullPointerException.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Float accuracy = location.getAccuracy();
		callback.onLocationFound(location, accuracy, LocationForwarder.this);
	}

	/**
	 * Provider and status changes are ignored; only location fixes are forwarded.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
