// Stand-in for Play services' camera moves (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    /** Shows the bounds with padding pixels around them. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
