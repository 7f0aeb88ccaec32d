// Stand-in for Play services' availability check (com.google.android.gms.common.GoogleApiAvailability,
// shortened to c). There are no Play services behind these stand-ins, so it answers that they are missing
// and the app takes its platform code paths.
package com.google.android.gms.common;

import android.content.Context;

public class c {

    private static final c instance = new c();

    public static c a() {
        return instance;
    }

    /** isGooglePlayServicesAvailable: a ConnectionResult code. */
    public int a(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
