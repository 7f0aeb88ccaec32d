/*
 * Adapts Android's LocationManager to LocationSource. start registers this object as the listener
 * for provider, and stop removes it. Each fix no worse than the accuracy limit goes to
 * callback.onLocation. Enabling or disabling a provider is reported as "<provider> on" or
 * "<provider> off", and other status changes are ignored.
 */
package com.dravavik.commons.services.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Location fixes from Android's LocationManager: updates every interval ms and distance m, fixes
 * less accurate than accuracy m are dropped; provider changes go to onStatus.
 */
public class PlatformLocationSource implements LocationSource, LocationListener {

    /**
     * This is protected so a subclass constructor can swap the provider; it is read only when
     * start runs.
     */
    protected String provider = LocationManager.GPS_PROVIDER;
    private Context context;
    private LocationCallback callback;
    private LocationManager locationManager;
    private long interval;
    private float distance;
    private float accuracy;

    public PlatformLocationSource(Context context, LocationCallback callback, long interval, float distance, float accuracy) {
        this.context = context;
        this.callback = callback;
        this.interval = interval;
        this.distance = distance;
        this.accuracy = accuracy;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void start() {
        // Without a location permission no updates are requested, as in ImageLocationService.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Either permission is enough; with neither, start returns silently and the callback
            // never hears anything.
            return;
        }
        // This overload delivers updates on the calling thread's Looper, so start needs a thread
        // that has one.
        locationManager.requestLocationUpdates(provider, interval, distance, this);
    }

    @Override
    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Accuracy is a radius in metres, so lower is better. With a limit of 20, a 15 m fix
        // passes and a 35 m fix is dropped. A fix reporting no accuracy gives 0.0 and always
        // passes.
        if (location.getAccuracy() <= accuracy) {
            callback.onLocation(location);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // For the GPS provider this reports "gps on".
        callback.onStatus(provider + " on");
    }

    @Override
    public void onProviderDisabled(String provider) {
        callback.onStatus(provider + " off");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
