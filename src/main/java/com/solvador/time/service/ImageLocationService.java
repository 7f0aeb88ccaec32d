/*
 * A started foreground service that records GPS fixes as way points for the active time record.
 * onCreate takes the repository and reads the active record id from AppPreferences. Each
 * onStartCommand picks a LocationProfile from the intent's profile extra, restarts GPS updates
 * with that profile's interval and distance, and shows a notification that cannot be cleared. The
 * inner GpsListener keeps only fixes within the profile's accuracy limit and saves them. onDestroy
 * clears the static running flag and removes the listener.
 */
package com.solvador.time.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.util.AppPreferences;

import java.util.Map;

public class ImageLocationService extends Service{

    /**
     * Static flag, set in onCreate and cleared in onDestroy.
     */
    public static boolean isRunning = false;

    private TimeDataDao repository;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private LocationProfile profile;
    private Map<String, LocationProfile> profiles;
    /**
     * Read only in onCreate, so a record started later is not picked up until the service is
     * created again.
     */
    private Long timeRecordId;
    private static String TAG = LocationTrackerService.class.getSimpleName();
    /**
     * Binding returns an empty binder, which gives clients no methods to call.
     */
    private final IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
    }


    /**
     * A string resource id reused as the notification id. startForeground needs it to be a
     * non-zero int, and it stays the same on every start.
     */
    private int notificationId = R.string.local_service_started;

    // Stops the locationManager if started
    private void stopLocationUpdates() {
        // Without location permission on API 23 and later, removeUpdates is skipped, but the
        // manager reference is still dropped below.
        if (locationManager != null)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;
    }

    // (Re)starts the locationManager
    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        // Removes the previous listener first, so a repeated start command replaces the old
        // listener rather than adding a second one.
        stopLocationUpdates();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new GpsListener();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                // With neither location permission granted, no updates are requested, but the
                // caller still shows the notification.
                return;
            }
        }

        // The profile's timeInterval and minDistance become the minimum time and the minimum
        // distance between GPS updates.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, profile.timeInterval, profile.minDistance, locationListener);
    }

    private void startForegroundNotification() {
        CharSequence text = getText(R.string.local_service_started);
        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, MultiDayCalendarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notify)
                .build();
        // FLAG_NO_CLEAR keeps the notification from being swiped away while the service runs.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        notification.contentIntent = contentIntent;
        startForeground(notificationId, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    /**
     * Default constructor required by the system
     */
    public ImageLocationService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so the flag is already true when later callbacks run.
        isRunning = true;
        TimeApplication app = (TimeApplication) this.getApplication();
        this.repository = app.getDatabaseHelper();
        timeRecordId = AppPreferences.getRecordingTimeRecordId(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        stopLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Profiles are rebuilt on every start command, not kept from onCreate.
        profiles = LocationProfile.createProfiles();

        // START_STICKY can restart the service with a null intent; it then takes the default profile.
        if(intent != null && intent.hasExtra("profile")){
            profile = profiles.get(intent.getStringExtra("profile"));
        }else{
            profile = profiles.get("1");
        }

        startLocationUpdates();
        startForegroundNotification();
        // If the process is killed, the system creates the service again, and onCreate then
        // re-reads the active record id.
        return START_STICKY;
    }

    /**
     * Stores GPS updates that are accurate enough as way points
     * of the current time record, with the measured speed.
     */
    public class GpsListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            try {
                if (location != null && location.hasAccuracy()) {
                    // Accuracy is a radius in metres, so smaller is better. With a minAccuracy of
                    // 25, a 12 m fix is stored and a 40 m fix is dropped.
                    if (location.getAccuracy() <= profile.minAccuracy) {
                        TimeWay tw = new TimeWay(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getAltitude(), location.getTime());
                        tw.setTimeRecordId(timeRecordId);
                        tw.setSpeed(location.getSpeed());
                        repository.saveTimeWay(tw);
                    }
                }
            } catch (Exception ex) {
                // A failure while building or saving a way point is logged and that fix is
                // dropped, so the listener keeps receiving later updates.
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
