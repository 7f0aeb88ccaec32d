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
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.dravavik.commons.util.AppPreferences;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.dao.GpsTrackFile;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import java.util.List;
import com.solvador.time.service.LocationTrackerService;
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
    private final TimeDataDao dao = ((TimeApplication) app).getDatabaseHelper();

    private MultiDayCalendarActivity openCalendar() {
        AppPreferences.setCalendarTheme(app, "0");
        MultiDayCalendarActivity activity = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private StopwatchFragment stopwatch(MultiDayCalendarActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StopwatchFragment) return (StopwatchFragment) f;
        }
        return null;
    }

    private Hdt category(String title) {
        Hdt hdt = new Hdt();
        hdt.setTitle(title);
        hdt.setParent(0L);
        return dao.saveHdt(hdt);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startTicksAndStopMovesRecordOfGoneCategoryToUnassignedAndOpensEditor() throws Exception {
        Hdt work = category("Work");
        com.solvador.time.util.AppPreferences.setDefaultHdt(app, work.getPrimeKey());
        MultiDayCalendarActivity activity = openCalendar();
        StopwatchFragment f = stopwatch(activity);
        Button startStop = f.getView().findViewById(R.id.ibt_StartStop);
        f.getView().findViewById(R.id.cb_recordWay).performClick(); // without GPS
        startStop.performClick();
        idle();
        long id = com.solvador.time.util.AppPreferences.getRecordingTimeRecordId(app);
        TimeRecord running = dao.findRecordById(id);
        assertTrue(running._isDeleted);
        assertEquals(work.getPrimeKey(), running.getHdtId());
        assertEquals(app.getString(R.string.stopwatch_stop), startStop.getText().toString());

        // the clock shows the time since the stored start
        running.setStart(running.getStart().minusSeconds(65));
        dao.saveTimeRecord(running);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(((TextView) f.getView().findViewById(R.id.tv_widget_digitalclock)).getText().toString().matches("00:01:0\\d"));

        work._isDeleted = true;
        dao.saveHdt(work);
        startStop.performClick();
        idle();
        assertEquals(-1L, com.solvador.time.util.AppPreferences.getRecordingTimeRecordId(app));
        TimeRecord done = dao.findRecordById(id);
        assertFalse(done._isDeleted);
        assertTrue(done.getEnd().isAfter(done.getStart()));
        assertEquals(app.getString(R.string.category_unassigned), dao.findHdtById(done.getHdtId()).getTitle());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CREATE_FROM_STOPWATCH_DIALOG"));

        // a start and a stop made elsewhere (a trigger) show in the open stopwatch
        com.solvador.time.util.AppPreferences.setRecordingTimeRecordId(app, id);
        app.sendBroadcast(new Intent("com.solvador.time.receivers.ACTION_STARTED"));
        idle();
        assertEquals(app.getString(R.string.stopwatch_stop), startStop.getText().toString());
        com.solvador.time.util.AppPreferences.setRecordingTimeRecordId(app, null);
        app.sendBroadcast(new Intent("com.solvador.time.receivers.ACTION_STOPED"));
        idle();
        assertEquals(app.getString(R.string.stopwatch_start), startStop.getText().toString());
    }

    @Test
    public void runningNotificationWithoutGpsOpensCalendarAndGoesOnStop() throws Exception {
        com.solvador.time.util.AppPreferences.setDefaultHdt(app, category("Work").getPrimeKey());
        StopwatchFragment f = stopwatch(openCalendar());
        f.getView().findViewById(R.id.cb_recordWay).performClick();
        f.getView().findViewById(R.id.ibt_StartStop).performClick();
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(778899001);
        assertEquals(app.getString(R.string.stopwatch_running), shadowOf(n).getContentText().toString());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0 && (n.flags & Notification.FLAG_AUTO_CANCEL) == 0);
        assertEquals(MultiDayCalendarActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        f.getView().findViewById(R.id.ibt_StartStop).performClick();
        idle();
        assertNull(shadowOf(nm).getNotification(778899001));
    }

    @Test
    public void gpsProfileIsAskedRememberedAndStartsTracker() throws Exception {
        com.solvador.time.util.AppPreferences.setDefaultHdt(app, category("Trip").getPrimeKey());
        MultiDayCalendarActivity activity = openCalendar();
        stopwatch(activity).getView().findViewById(R.id.ibt_StartStop).performClick(); // "record way" is ticked with GPS on
        idle();
        GpsProfileFragment profiles = (GpsProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("TRACKING_PROFILE_DIALOG");
        profiles.getView().<CheckBox>findViewById(R.id.cb_makeDefault).setChecked(true);
        ListView list = profiles.getView().findViewById(R.id.lv_in_app_items);
        shadowOf(list).performItemClick(1); // bike
        idle();
        assertEquals("2", com.solvador.time.util.AppPreferences.getTrackingProfile(app));
        long id = com.solvador.time.util.AppPreferences.getRecordingTimeRecordId(app);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationTrackerService.class.getName(), service.getComponent().getClassName());
        assertEquals("2", service.getStringExtra("profile"));
        assertEquals(id, service.getLongExtra("TIME_ID", -2));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(778899001));
    }

    @Test
    public void photoWhileRecordingGetsTheNextFixCompassBearingAndAWayPoint() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.solvador.time.util.AppPreferences.setDefaultHdt(app, category("Walk").getPrimeKey());
        MultiDayCalendarActivity activity = openCalendar();
        StopwatchFragment f = stopwatch(activity);
        f.getView().findViewById(R.id.cb_recordWay).performClick();
        f.getView().findViewById(R.id.ibt_StartStop).performClick();
        idle();
        long id = com.solvador.time.util.AppPreferences.getRecordingTimeRecordId(app);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] {123.4f, 0, 0}).build());

        while (shadowOf(activity).getNextStartedActivityForResult() != null) {} // the permission requests at start
        f.getView().findViewById(R.id.ibtCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        List<TimeImage> images = dao.findTimeImagesByRecordId(id);
        assertEquals(1, images.size());
        assertNull(images.get(0).getLatitude());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.5);
        location.setLongitude(13.1);
        location.setSpeed(1.5f);
        location.setTime(1_700_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        TimeImage image = dao.findTimeImagesByRecordId(id).get(0);
        assertEquals(47.5, image.getLatitude(), 1e-9);
        assertEquals(13.1, image.getLongitude(), 1e-9);
        assertEquals(123f, image.getBearing(), 1e-6);
        List<TimeWay> way = new GpsTrackFile(id).readTimeWays();
        assertEquals(1, way.size());
        assertEquals(47.5, way.get(0).getLatitude(), 1e-9);
    }
}
