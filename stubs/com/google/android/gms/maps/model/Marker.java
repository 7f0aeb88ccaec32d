// Stand-in for Play services' map marker (com.google.android.gms.maps.model.Marker).
package com.google.android.gms.maps.model;

import android.graphics.Color;

public class Marker {

    private final MarkerOptions options;
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The colour the stand-in map draws the marker in: its icon's hue. */
    public int getColor() {
        return Color.HSVToColor(new float[] {icon.hue, 1, 1});
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
