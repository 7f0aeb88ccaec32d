// Stand-in for Play services' marker images (com.google.android.gms.maps.model.BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_AZURE = 210f;

    /** The default marker in a hue of 0 to 360 degrees. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
