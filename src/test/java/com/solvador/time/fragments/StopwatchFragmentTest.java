/*
 * Runs the stopwatch dialog that MultiDayCalendarActivity opens at start under Robolectric,
 * checking how a running time record is stored, shown, stopped and announced. Each test opens it
 * through stopwatch(), which saves a default category and resets static state left by earlier
 * tests, then clicks start and reads the outcome from the dao, AppPreferences, the shadow
 * notification manager, and started services and activities. The running record's id in
 * AppPreferences is the shared state: start sets it, stop clears it to -1, and setting it from
 * outside followed by a broadcast updates the open dialog. GPS-dependent paths are driven with
 * shadow sensors, simulated locations and camera results.
 */
package com.solvador.time.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.GpsTrackFile;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.service.LocationTrackerService;
import com.solvador.time.util.AppPreferences;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StopwatchFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write and read through the application's database helper, so rows saved here are the
     * ones the activity and fragment see.
     */
    private final TimeDataDao dao = ((TimeApplication) app).getDatabaseHelper();
    /**
     * Its shadow lets tests look up posted notifications by id.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Runs every task queued on the main looper, so posted UI work and broadcasts land before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the calendar with the given default category; the stopwatch opens by itself (auto start/stop). */
    private StopwatchFragment stopwatch(Hdt category) {
        // A top-level category, parent 0, saved first so its generated key can become the default
        // the stopwatch records to.
        category.setParent(0L);
        AppPreferences.setDefaultHdt(app, dao.saveHdt(category).getPrimeKey());
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(app, "0");
        MultiDayCalendarActivity.suppressChecks = false; // static: an earlier test's camera request leaves it set
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear(); // roots of an earlier test
        // setup() takes the activity through creation to resume, and the idle after it lets queued
        // work add the stopwatch fragment before the tag lookup.
        MultiDayCalendarActivity activity = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        idle();
        return (StopwatchFragment) activity.getSupportFragmentManager().findFragmentByTag("STOPWATCH_DIALOG");
    }

    private StopwatchFragment startedWithoutGps(Hdt category) {
        StopwatchFragment f = stopwatch(category);
        // Unticks "record way", so start records at once without the GPS profile dialog.
        f.getView().findViewById(R.id.cb_recordWay).performClick();
        f.getView().findViewById(R.id.ibt_StartStop).performClick();
        idle();
        return f;
    }

    private static Hdt hdt(String title) {
        Hdt hdt = new Hdt();
        hdt.setTitle(title);
        return hdt;
    }

    @Test
    public void startTicksAndStopMovesRecordOfGoneCategoryToUnassignedAndOpensEditor() throws Exception {
        Hdt work = hdt("Work");
        StopwatchFragment f = startedWithoutGps(work);
        Button startStop = f.getView().findViewById(R.id.ibt_StartStop);
        // The record is saved at start and its id kept in AppPreferences.
        long id = AppPreferences.getRecordingTimeRecordId(app);
        TimeRecord running = dao.findRecordById(id);
        // While running, the record is stored with _isDeleted set; stop clears it, as done shows
        // below.
        assertTrue(running._isDeleted);
        assertEquals(work.getPrimeKey(), running.getHdtId());
        assertEquals(app.getString(R.string.stopwatch_stop), startStop.getText().toString());

        // the clock shows the time since the stored start
        running.setStart(running.getStart().minusSeconds(65));
        dao.saveTimeRecord(running);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(((TextView) f.getView().findViewById(R.id.tv_widget_digitalclock)).getText().toString().matches("00:01:0\\d"));

        // Flagging the category deleted before stop makes stop move the record to the category
        // titled as unassigned.
        work._isDeleted = true;
        dao.saveHdt(work);
        startStop.performClick();
        idle();
        // Stop clears the recording id to -1, unflags the record, stamps an end after its start
        // and opens the editor dialog for it.
        assertEquals(-1L, AppPreferences.getRecordingTimeRecordId(app));
        TimeRecord done = dao.findRecordById(id);
        assertFalse(done._isDeleted);
        assertTrue(done.getEnd().isAfter(done.getStart()));
        assertEquals(app.getString(R.string.category_unassigned), dao.findHdtById(done.getHdtId()).getTitle());
        assertNotNull(f.getFragmentManager().findFragmentByTag("CREATE_FROM_STOPWATCH_DIALOG"));

        // a start and a stop made elsewhere (a trigger) show in the open stopwatch
        AppPreferences.setRecordingTimeRecordId(app, id);
        app.sendBroadcast(new Intent("com.solvador.time.receivers.ACTION_STARTED"));
        idle();
        assertEquals(app.getString(R.string.stopwatch_stop), startStop.getText().toString());
        AppPreferences.setRecordingTimeRecordId(app, null);
        app.sendBroadcast(new Intent("com.solvador.time.receivers.ACTION_STOPED"));
        idle();
        assertEquals(app.getString(R.string.stopwatch_start), startStop.getText().toString());
    }

    @Test
    public void runningNotificationWithoutGpsOpensCalendarAndGoesOnStop() throws Exception {
        StopwatchFragment f = startedWithoutGps(hdt("Work"));
        // Looked up by its fixed id; content text, channel, flags and tap target are checked in
        // turn.
        Notification n = shadowOf(nm).getNotification(778899001);
        assertEquals(app.getString(R.string.stopwatch_running), shadowOf(n).getContentText().toString());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Ongoing: the user cannot clear it, and tapping it does not dismiss it.
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0 && (n.flags & Notification.FLAG_AUTO_CANCEL) == 0);
        assertEquals(MultiDayCalendarActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        f.getView().findViewById(R.id.ibt_StartStop).performClick();
        idle();
        // Stopping cancels it.
        assertNull(shadowOf(nm).getNotification(778899001));
    }

    @Test
    public void gpsProfileIsAskedRememberedAndStartsTracker() throws Exception {
        StopwatchFragment f = stopwatch(hdt("Trip"));
        f.getView().findViewById(R.id.ibt_StartStop).performClick(); // "record way" is ticked with GPS on
        idle();
        // With recording on, start first opens the profile chooser under TRACKING_PROFILE_DIALOG.
        GpsProfileFragment profiles = (GpsProfileFragment) f.getFragmentManager().findFragmentByTag("TRACKING_PROFILE_DIALOG");
        profiles.getView().<CheckBox>findViewById(R.id.cb_makeDefault).setChecked(true);
        // Position 1 with make-default ticked stores "2" as the tracking profile.
        shadowOf(profiles.getView().<ListView>findViewById(R.id.lv_in_app_items)).performItemClick(1); // bike
        idle();
        assertEquals("2", AppPreferences.getTrackingProfile(app));
        // The tracker service gets the chosen profile and the running record's id as TIME_ID; the
        // -2 default makes a missing extra fail the match.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationTrackerService.class.getName(), service.getComponent().getClassName());
        assertEquals("2", service.getStringExtra("profile"));
        assertEquals(AppPreferences.getRecordingTimeRecordId(app), service.getLongExtra("TIME_ID", -2));
        // No stopwatch notification is posted on this GPS path.
        assertNull(shadowOf(nm).getNotification(778899001));
    }

    @Test
    public void photoWhileRecordingGetsTheNextFixCompassBearingAndAWayPoint() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A shadow orientation sensor whose first value becomes the photo's compass bearing.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        // Granted and mounted before the stopwatch opens, as the camera and location steps below
        // rely on them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // GPS recording stays off here, yet the photo still waits for the next location fix.
        StopwatchFragment f = startedWithoutGps(hdt("Walk"));
        Activity activity = f.getActivity();
        long id = AppPreferences.getRecordingTimeRecordId(app);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] {123.4f, 0, 0}).build());

        // Drained so that the next request read is the camera's.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {} // the permission requests at start
        f.getView().findViewById(R.id.ibtCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // With no result data the image row is still saved at once, holding no coordinates until a
        // fix arrives.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        List<TimeImage> images = dao.findTimeImagesByRecordId(id);
        assertEquals(1, images.size());
        assertNull(images.get(0).getLatitude());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.5);
        location.setLongitude(13.1);
        location.setTime(1_700_000_000_000L);
        // The first fix after the photo fills in its latitude, longitude and the last compass
        // reading, 123.4 stored as 123, and is also written as a way point to the record's track
        // file.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        TimeImage image = dao.findTimeImagesByRecordId(id).get(0);
        assertEquals(47.5, image.getLatitude(), 1e-9);
        assertEquals(13.1, image.getLongitude(), 1e-9);
        assertEquals(123f, image.getBearing(), 1e-6);
        List<TimeWay> way = new GpsTrackFile(id).readTimeWays();
        assertEquals(1, way.size());
        assertEquals(47.5, way.get(0).getLatitude(), 1e-9);
        // Reset here too, so the static flag does not carry into the next test.
        MultiDayCalendarActivity.suppressChecks = false; // the camera's return would have resumed the calendar
    }
}
