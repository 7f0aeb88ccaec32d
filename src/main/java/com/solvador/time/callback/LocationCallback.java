/*
 * Receives a found location, its accuracy and the forwarder that delivered it.
 */
package com.solvador.time.callback;

import android.location.Location;

import com.solvador.time.location.LocationForwarder;

public interface LocationCallback {
	void onLocationFound(Location location, Float accuracy,
			LocationForwarder locationListener);
}
