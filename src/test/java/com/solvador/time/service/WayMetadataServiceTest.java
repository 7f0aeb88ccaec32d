/*
 * Checks how the trip summary of a tracked record is made. Stopping a recording that the tracker
 * followed starts the way-metadata service for the record, which stores the trip's distance and
 * its start and end addresses. The geocoder shadow returns the latitude as the address line, so
 * the addresses are known strings. A second test calls the static distance update directly on
 * stored way points, and distances are compared with Location.distanceBetween along longitude 16,
 * within half a metre.
 */
package com.solvador.time.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;
import com.solvador.time.notification.TimerController;
import com.solvador.time.notification.TimerListener;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WayMetadataServiceTest.PlaceGeocoder.class)
public class WayMetadataServiceTest {

    /** A geocoder that names each place by its latitude, in one address line as today's geocoders do. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.valueOf(latitude));
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeDataDao dao = ((TimeApplication) app).getDatabaseHelper();

    private static float metres(double lat1, double lat2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, 16, lat2, 16, result);
        return result[0];
    }

    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(16);
        // 5 m accuracy keeps each fix well inside the tracker's accuracy filter.
        location.setAccuracy(5);
        return location;
    }

    @Test
    public void trackedStopComputesTripDistanceAndAddresses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TimerController controller = new TimerController(app, dao, new TimerListener() {
            public void onRecordStopped(TimeRecord record) {}
            public void onRecordDeleted(TimeRecord record) {}
            public void onCategoryCreated(Long id) {}
        });
        TimeRecord record = new TimeRecord();
        record.setStart(new LocalDateTime());
        Hdt category = new Hdt();
        category.setTitle("Trip");
        record.setHdtId(dao.saveHdt(category).getPrimeKey());
        // Profile "1" makes the controller start the tracker; that start intent, taken from the
        // shadow, builds the service, so it carries the controller's extras.
        long id = controller.startRecording(record, "1").recordId;
        ServiceController<LocationTrackerService> tracker = Robolectric
                .buildService(LocationTrackerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // onLocation is called directly with fixes 0.002 degrees apart, bypassing the location
        // manager.
        tracker.get().onLocation(fix(48));
        tracker.get().onLocation(fix(48.002));

        controller.stopRecording(id);
        assertEquals(LocationTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tracker.destroy();
        Intent next = shadowOf(app).getNextStartedService();
        // A default of -2 makes a missing extra fail the check instead of matching.
        assertEquals(id, next.getLongExtra("TIME_ID", -2));
        ServiceController<WayMetadataService> service = Robolectric.buildService(WayMetadataService.class, next).create().startCommand(0, 1);
        assertEquals(13, shadowOf(service.get()).getLastForegroundNotificationId());
        // The service finishes on its own time: up to 500 rounds of 10 ms, about 5 s, wait for it
        // to stop itself, idling the main looper each round so any work it posts there is run.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WayData trip = dao.findWayDataByRecordId(id);
        assertEquals(metres(48, 48.002), trip.getDistance(), 0.5);
        assertEquals("48.0", trip.getStartAdress());
        assertEquals("48.002", trip.getDestinationAdress());
    }

    @Test
    public void tripDistanceCountsEveryLegAndSkipsWaysWithoutOne() {
        long[] ids = {11, 12, 13};
        // Record 11 has three points and so two legs, record 12 has one point, and record 13 has
        // none.
        double[][] ways = {{48, 48.001, 48.003}, {48}, {}};
        for (int r = 0; r < ids.length; r++) {
            for (double latitude : ways[r]) {
                TimeWay way = new TimeWay(latitude, 16, 3f, 0, 1000);
                way.setTimeRecordId(ids[r]);
                dao.saveTimeWay(way);
            }
            WayData data = new WayData();
            data.setTimeRecordId(ids[r]);
            WayMetadataService.updateTripDistance(data, dao, app);
        }
        // The two legs, about 111 m and 222 m, add up to about 333 m.
        assertEquals(metres(48, 48.001) + metres(48.001, 48.003), dao.findWayDataByRecordId(11L).getDistance(), 0.5);
        // With fewer than two points, no trip data is stored.
        assertNull(dao.findWayDataByRecordId(12L));
        assertNull(dao.findWayDataByRecordId(13L));
    }
}
