/*
 * Uses Robolectric to press a LocationControl's show-on-map button inside a bare host activity. It
 * captures the Intent that press starts, launches TimeMapActivity with it, and then reads the
 * map's markers through reflection on fields by name.
 */
package com.dravavik.commons.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.dravavik.commons.util.RouteOverlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solvador.time.R;
import com.solvador.time.controls.LocationControl;
import com.solvador.time.entities.TimeLocation;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeMapActivityTest {

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones;
     * setAccessible lets it read private fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void showOnMapOfARecordLocationMarksThatPlaceWithItsAddress() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LocationControl control = new LocationControl(host);
        TimeLocation location = new TimeLocation(47.07, 15.44);
        location.setAddressLine("Hauptplatz 1");
        control.setLocation(location);
        control.findViewById(R.id.btShowOnMap).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        TimeMapActivity map = Robolectric.buildActivity(TimeMapActivity.class, intent).setup().get();
        // Runs the work queued on the main looper during launch before the markers are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Reaches the map through TimeMapActivity's routeDrawer field, then the marker list
        // through the map's markers field.
        GoogleMap googleMap = ((RouteOverlay) field(map, "routeDrawer")).map;
        @SuppressWarnings("unchecked")
        List<Marker> markers = (List<Marker>) field(googleMap, "markers");
        // One location gives exactly one marker, titled with its address line and placed at its
        // coordinates to within 1e-9 degrees.
        assertEquals(1, markers.size());
        assertEquals("Hauptplatz 1", markers.get(0).getTitle());
        assertEquals(47.07, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(15.44, markers.get(0).getPosition().longitude, 1e-9);
    }
}
