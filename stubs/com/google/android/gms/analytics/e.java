// Stand-in for the analytics tracker's hit sending (com.google.android.gms.analytics.Tracker, shortened to e):
// it logs the hits it is given instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class e {

    static final String TAG = "Analytics";

    final String trackingId;
    private String screenName;

    e(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The screen the following hits belong to. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Logs a hit built by the builders in c. */
    public void a(Map<String, String> hit) {
        Log.i(TAG, trackingId + " screen " + screenName + ": " + hit);
    }
}
