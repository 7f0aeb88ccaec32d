// Stand-in for the analytics tracker (com.google.android.gms.analytics.Tracker): logs its settings and hits.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker extends e {

    Tracker(String trackingId) {
        super(trackingId);
    }

    /** Whether uncaught exceptions are reported. */
    public void a(boolean enabled) {
        Log.i(TAG, trackingId + " exception reporting " + enabled);
    }

    /** Whether activity starts are tracked. */
    public void b(boolean enabled) {
        Log.i(TAG, trackingId + " activity tracking " + enabled);
    }
}
