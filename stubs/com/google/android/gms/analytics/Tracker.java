// Stand-in for the analytics tracker (com.google.android.gms.analytics.Tracker): logs its settings and the
// hits it is given instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    static final String TAG = "Analytics";

    final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, trackingId + " exception reporting " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, trackingId + " activity tracking " + enabled);
    }

    /** The screen the following hits belong to. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs a hit built by HitBuilders. */
    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " screen " + screenName + ": " + hit);
    }
}
