// Stand-in for Play services' marker settings (com.google.android.gms.maps.model.MarkerOptions).
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;
    float anchorU = 0.5f;
    float anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** anchor: the point of the marker image placed at the position, as fractions of its width and height. */
    public MarkerOptions anchor(float u, float v) {
        // Stored only; the stub map draws every marker centred on its position.
        anchorU = u;
        anchorV = v;
        return this;
    }
}
