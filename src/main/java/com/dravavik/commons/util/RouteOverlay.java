package com.dravavik.commons.util;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Draws a recorded way on a map: the way points as a line, a green marker at the start and a red one
 * at the destination, with the camera on the whole way.
 */
public class RouteOverlay {

    /**
     * TimeMapActivityTest reads this field directly.
     */
    public GoogleMap map;

    /**
     * Space kept between the way and the map's edges, 40 dp.
     */
    private final int padding;

    public RouteOverlay(GoogleMap map, Context context, int mapType) {
        this.map = map;
        map.setMapType(mapType);
        // Converts dp to pixels: at density 2.0 the padding is 80 pixels.
        padding = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Times and speeds are not drawn. Null or empty coordinates draw nothing; a single point gets
     * only the start marker.
     */
    public void draw(String startLabel, String destinationLabel, double[] latitudes, double[] longitudes,
                     long[] times, Float[] speeds) {
        // Only the latitudes' length is checked, so longitudes must hold at least as many values.
        if (latitudes == null || longitudes == null || latitudes.length == 0) {
            return;
        }
        PolylineOptions route = new PolylineOptions();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i = 0; i < latitudes.length; i++) {
            LatLng point = new LatLng(latitudes[i], longitudes[i]);
            route.add(point);
            bounds.include(point);
        }
        map.addPolyline(route);

        // The start marker is always added once there is a point.
        map.addMarker(new MarkerOptions().position(new LatLng(latitudes[0], longitudes[0])).title(startLabel))
                .setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        int last = latitudes.length - 1;
        // With a single point, start and destination coincide, so only the start marker is drawn.
        if (last > 0) {
            map.addMarker(new MarkerOptions().position(new LatLng(latitudes[last], longitudes[last])).title(destinationLabel))
                    .setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }
        // A bounds update with padding needs the map view already laid out.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
    }
}
