/*
 * Shows a recorded trip route on a map. The map fragment loads asynchronously, and only once the
 * map is ready is a RouteOverlay built with the user's map type. It then draws the route from the
 * launching intent: start and destination labels, which fall back to string resources, latitude
 * and longitude arrays, and optional timestamps. Before the layout is inflated, the activity
 * applies the app theme and, on newer Android versions, tints the status bar.
 */
package com.dravavik.commons.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.dravavik.commons.AppResources;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.RouteOverlay;
import com.dravavik.commons.util.AppPreferences;

/**
 * Activity to display trip routes on a map
 *
 */
public class TimeMapActivity extends AppCompatActivity {

    /**
     * The drawer for the route
     */
    private RouteOverlay routeDrawer;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor() {
        // setStatusBarColor exists only from Lollipop on, so older devices skip the call; the
        // TargetApi annotation covers lint, not runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    getResources().getColor(AppTheme.getCurrent(this).getPrimaryColor()));
        }
    }

    /**
     * Simple return on back pressed
     */
    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of going through the default back handling.
        finish();

    }

    /**
     * Initializes and draws the map 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, which is where the layout gets inflated.
        AppTheme.applyTheme(this);

        applyStatusBarColor();

        setContentView(AppResources.Layouts.activity_time_map);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
                AppResources.Ids.mMap);

        // routeDrawer stays null until this callback runs, because the map is delivered
        // asynchronously.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                routeDrawer = new RouteOverlay(googleMap, TimeMapActivity.this,
                        AppPreferences.getMapType(TimeMapActivity.this));

                String start, dest;

                // If the intent has no address extras, the labels fall back to localized default
                // strings.
                if (getIntent().hasExtra("START_ADDY"))
                    start = getIntent().getStringExtra("START_ADDY");
                else
                    start = getResources().getString(AppResources.StringResources.map_start);

                if (getIntent().hasExtra("DEST_ADDY"))
                    dest = getIntent().getStringExtra("DEST_ADDY");
                else
                    dest = getResources().getString(AppResources.StringResources.map_destination);

                // These are read without a hasExtra check, so a missing extra reaches draw as a
                // null array.
                double[] lat = getIntent().getDoubleArrayExtra("lstLat");
                double[] lng = getIntent().getDoubleArrayExtra("lstLong");
                // times stays null when the "times" extra is absent; the last draw argument is
                // always null here.
                long[] times = null;

                if (getIntent().hasExtra("times"))
                    times = getIntent().getLongArrayExtra("times");

                routeDrawer.draw(start, dest, lat, lng, times, null);
            }
        });

    }
}
