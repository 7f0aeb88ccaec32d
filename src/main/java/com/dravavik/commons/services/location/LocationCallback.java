package com.dravavik.commons.services.location;

import android.location.Location;

/**
 * Receives the fixes and status changes of a LocationSource.
 */
public interface LocationCallback {

    void onLocation(Location location);

    /**
     * From PlatformLocationSource, for example "gps off".
     */
    void onStatus(String status);
}
