package com.dravavik.commons.services.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * The fused location provider, which Play services supply on a device that has them; otherwise
 * as PlatformLocationSource.
 */
public class PlayServicesLocationSource extends PlatformLocationSource {

    public PlayServicesLocationSource(Context context, LocationCallback callback, long interval, float distance, float accuracy) {
        super(context, callback, interval, distance, accuracy);
        // Set in the constructor, before start can run, so every request goes to the fused
        // provider.
        provider = LocationManager.FUSED_PROVIDER;
    }
}
