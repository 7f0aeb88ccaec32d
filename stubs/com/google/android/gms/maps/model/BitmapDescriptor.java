// Stand-in for Play services' marker image (com.google.android.gms.maps.model.BitmapDescriptor): the stand-in
// markers are plain dots of a hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
