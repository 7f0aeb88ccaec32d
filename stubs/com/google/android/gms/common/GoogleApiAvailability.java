// Stand-in for Play services' availability check (com.google.android.gms.common.GoogleApiAvailability).
// There are no Play services behind these stand-ins, so it answers that they are missing and the app takes
// its platform code paths.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** A ConnectionResult code. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
