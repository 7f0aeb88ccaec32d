// Stand-in for Play services' map view (com.google.android.gms.maps.MapView): a plain view that hands the
// app its GoogleMap at once and draws the map's lines and markers on a blank ground, fitted to the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws its own GoogleMap once moveCamera has set a camera: onDraw fits the camera bounds, less
 * padding, into the view and plots lines and markers through x and y.
 */
public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng center;
    private double scale;

    /**
     * The options are ignored in this stub, whereas Play services applies them to the map.
     */
    public MapView(Context context, GoogleMapOptions options) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    /** The lifecycle calls that the hosting fragment forwards: nothing to load or keep. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.camera == null) {
            return;
        }
        LatLng sw = map.camera.bounds.southwest, ne = map.camera.bounds.northeast;
        center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        scale = Math.min((getWidth() - 2 * map.camera.padding) / Math.max(ne.longitude - sw.longitude, 1e-4),
                (getHeight() - 2 * map.camera.padding) / Math.max(ne.latitude - sw.latitude, 1e-4));
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(4);
        for (PolylineOptions line : map.polylines) {
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1)), y(points.get(i - 1)), x(points.get(i)), y(points.get(i)), paint);
            }
        }
        for (Marker marker : map.markers) {
            LatLng position = marker.getPosition();
            paint.setColor(marker.getColor());
            canvas.drawCircle(x(position), y(position), 10, paint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x(position) + 12, y(position), paint);
            }
        }
    }

    private float x(LatLng point) {
        return (float) (getWidth() / 2 + (point.longitude - center.longitude) * scale);
    }

    private float y(LatLng point) {
        return (float) (getHeight() / 2 - (point.latitude - center.latitude) * scale);
    }
}
