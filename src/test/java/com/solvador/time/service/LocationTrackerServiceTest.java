/*
 * Runs the location tracker service under Robolectric. A time record is saved, the service is
 * started for it with fine location granted, and GPS fixes are fed in through the location
 * manager's shadow. Each fix moves both its own time and the main looper on by 30 s, so fixes
 * arrive fresh and evenly spaced. The tests read back the fixes the service kept from the record's
 * GPS track file, and check its notification and its static isRunning and totalDistance fields.
 */
package com.solvador.time.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.GpsTrackFile;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import java.util.List;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeDataDao dao = ((TimeApplication) app).getDatabaseHelper();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Fix times start from here, and each fix adds 30 000 ms before it is stamped.
     */
    private long time = 1_700_000_000_000L;

    private long record() {
        TimeRecord record = new TimeRecord();
        record.setStart(new LocalDateTime());
        record.setHdtId(1L);
        return dao.saveTimeRecord(record).getPrimeKey();
    }

    private ServiceController<LocationTrackerService> start(long id, String profile) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, LocationTrackerService.class).putExtra("TIME_ID", id);
        if (profile != null) intent.putExtra("profile", profile);
        // The profile extra is added only when given, so a null profile leaves the service on its
        // default.
        return Robolectric.buildService(LocationTrackerService.class, intent).create().startCommand(0, 1);
    }

    /** A GPS fix 0.001 degrees (about 111 m) north of the last, half a minute later. */
    private void fix(int step, Float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Latitude climbs 0.001 degrees per step, so step 3 lies at 48.003; altitude is 200 plus
        // the step.
        location.setLatitude(48 + step * 0.001);
        location.setLongitude(16);
        location.setAltitude(200 + step);
        location.setSpeed(3.7f); // 111 m in 30 s
        location.setTime(time += 30_000);
        if (accuracy != null) location.setAccuracy(accuracy);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        // The elapsed-realtime stamp is taken after the looper has advanced, so each fix is
        // current on the device clock.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tracksFixesToTheFileWithStatusInTheForegroundNotification() throws Exception {
        long id = record();
        ServiceController<LocationTrackerService> service = start(id, null);
        // Kept so the status notification can later be found under the same id.
        int notificationId = shadowOf(service.get()).getLastForegroundNotificationId();
        assertEquals(app.getString(R.string.local_service_started),
                shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText().toString());
        fix(0, 5f);
        fix(1, 10f);
        List<TimeWay> track = new GpsTrackFile(id).readTimeWays();
        assertEquals(2, track.size());
        assertEquals(48.001, track.get(1).getLatitude(), 1e-9);
        assertEquals(201, track.get(1).getAltitude(), 1e-9);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning GPS off leaves one notification, the foreground one, with its text changed
        // rather than a second one posted.
        assertEquals(1, shadowOf(nm).size());
        Notification status = shadowOf(nm).getNotification(notificationId);
        assertEquals("gps off", shadowOf(status).getContentText().toString());

        service.destroy();
        assertFalse(LocationTrackerService.isRunning);
    }

    @Test
    public void keepsOnlyFixesWithinTwentyFiveMetresAndSumsTheirDistanceInEachSession() throws Exception {
        start(record(), "1").destroy(); // an earlier session in the same process
        long id = record();
        ServiceController<LocationTrackerService> service = start(id, "5"); // the profile lets fixes up to 35 m through
        fix(0, 20f);
        fix(1, 30f); // worse than 25 m
        fix(2, null); // no accuracy
        fix(3, 25f);
        List<TimeWay> track = new GpsTrackFile(id).readTimeWays();
        // Of four fixes only those at 20 m and 25 m are kept, so 25 m itself passes while 30 m and
        // a fix with no accuracy are dropped.
        assertEquals(2, track.size());
        assertEquals(48.003, track.get(1).getLatitude(), 1e-9);
        float[] metres = new float[1];
        Location.distanceBetween(48, 16, 48.003, 16, metres);
        // The sum equals the straight distance between the two kept fixes, about 333 m for 0.003
        // degrees, within half a metre.
        assertEquals(metres[0], LocationTrackerService.totalDistance, 0.5);
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2); // a sticky restart hands no intent
        assertTrue(LocationTrackerService.isRunning);
        service.destroy();
    }

    @Test
    public void imageLocationServiceStoresTheMeasuredSpeedAfterAStickyRestart() throws Exception {
        long id = record();
        // The record is stored as the recording one first, since the restart below hands the
        // service no intent with its key.
        com.solvador.time.util.AppPreferences.setRecordingTimeRecordId(app, id);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<ImageLocationService> service = Robolectric.buildService(ImageLocationService.class).create();
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1); // a sticky restart hands no intent
        fix(0, 5f);
        // The speed of the fix is stored unchanged, 3.7 exactly.
        assertEquals(3.7f, new GpsTrackFile(id).readTimeWays().get(0).getSpeed(), 0f);
        service.destroy();
    }
}
