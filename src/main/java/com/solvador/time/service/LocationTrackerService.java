/*
 * A foreground service, built on a shared base class, that tracks location for one time record.
 * handleIntent picks a LocationProfile and reads the record id from TIME_ID. It then starts a
 * location source backed by Google Play services when they are available, or by the platform
 * otherwise. Each onLocation callback stores fixes no worse than 25 m as way points and adds the
 * distance from the previous stored fix to a static total. onStatus text goes into the
 * notification, and onDestroy stops the source and resets the running flag and the distance.
 */
package com.solvador.time.service;

import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.TimeWay;
import com.dravavik.commons.services.base.ForegroundService;
import com.dravavik.commons.services.location.LocationCallback;
import com.dravavik.commons.services.location.LocationSource;
import com.dravavik.commons.services.location.PlatformLocationSource;
import com.dravavik.commons.services.location.PlayServicesLocationSource;
import com.dravavik.commons.util.CrashReporter;

import java.util.Map;

public class LocationTrackerService extends ForegroundService implements LocationCallback {

    /**
     * TimeRecordReceiver reads this flag to decide whether to stop the service. setRunning and
     * onDestroy keep it up to date.
     */
    public static boolean isRunning = false;

    private TimeDataDao repository;
    private Map<String, LocationProfile> profiles;
    private Long timeRecordId;
    private static String TAG = LocationTrackerService.class.getSimpleName();
    private final IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
    }
    /**
     * A static running total shared across instances; reset to 0 on destroy.
     */
    public static Float totalDistance = 0.0F;
    LocationSource locationTracker;
    LocationProfile profile;

    /**
     * The last fix that passed the accuracy check. It is null until the first one arrives, so the
     * first stored fix adds no distance.
     */
    Location lastLocation = null;
    /**
     * This fixed limit is what onLocation checks. The profile's minAccuracy is only passed on to
     * the location source.
     */
    public final float accuracyThreshold = 25.0F;


    /**
     * Default constructor required by the system
     */
    public LocationTrackerService() {
        super();
    }

    /**
     * Posts under 553, the same number passed to NotificationConfig, so the new text updates that
     * notification instead of adding another.
     */
    private void updateNotification(String info) {
        if (notificationManager != null) {
            notificationBuilder.setContentText(info);
            notificationBuilder.setSmallIcon(R.drawable.ic_notify);
            notificationManager.notify(553, notificationBuilder.build());
        }
    }

    @Override
    protected NotificationConfig getNotificationConfig() {
        NotificationConfig config = new NotificationConfig(MultiDayCalendarActivity.class, getText(R.string.local_service_started).toString(), 553, "GPS", R.drawable.ic_notify);
        return config;
    }

    private boolean isPlayServicesAvailable() {
        // Checked on every start; SUCCESS means Play services are installed and usable.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    @Override
    protected void handleIntent(Intent intent) {
        profiles = LocationProfile.createProfiles();

        // A null intent or a missing profile extra falls back to profile "1".
        if(intent != null && intent.hasExtra("profile")){
            profile = profiles.get(intent.getStringExtra("profile"));
        }else{
            profile = profiles.get("1");
        }

        if (intent != null) {
            // Becomes -1 when TIME_ID is absent, and way points then carry -1 as their record id.
            timeRecordId = intent.getLongExtra("TIME_ID", -1);

            // Both sources get the same interval, distance and accuracy from the chosen profile.
            if(isPlayServicesAvailable())
                locationTracker = new PlayServicesLocationSource(this, this, profile.timeInterval, profile.minDistance, profile.minAccuracy);
            else
                locationTracker = new PlatformLocationSource(this, this, profile.timeInterval, profile.minDistance, profile.minAccuracy);

            if(locationTracker != null)
                locationTracker.start();
        }
    }

    /**
     * A callback received whenever location changes were detected.
     * */
    @Override
    public void onLocation(Location newLocation) {

        try {
            if (newLocation != null && newLocation.hasAccuracy()) {
                if (newLocation.getAccuracy() <= accuracyThreshold) {
                    TimeWay nWay = new TimeWay(newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getSpeed(), newLocation.getAltitude(), newLocation.getTime());
                    nWay.setTimeRecordId(timeRecordId);
                    repository.saveTimeWay(nWay);

                    if(lastLocation != null){
                        // distanceTo returns metres, so the total is in metres. For example, steps
                        // of 30 m and then 40 m add 70 to totalDistance.
                        totalDistance += (newLocation.distanceTo(lastLocation) );
                    }

                    // Only accepted fixes become lastLocation, so a rejected fix never enters the
                    // distance sum.
                    lastLocation = newLocation;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            // The error is logged and reported, and the fix is dropped so the callback keeps
            // working.
            CrashReporter.logException(ex);
        }
    }

    @Override
    protected void setRunning(Boolean running) {
        isRunning = running;
    }

    @Override
    public void onStatus(String status) {
        updateNotification(status);
    }

    @Override
    protected Boolean isRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TimeApplication app = (TimeApplication) this.getApplication();
        this.repository = app.getDatabaseHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CrashReporter.log(getClass().getName() + ".onDestroy ...");
        isRunning = false;
        // Resets the shared distance so the next tracking session starts from zero.
        totalDistance = 0.0F;

        if(locationTracker != null)
            locationTracker.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posts the foreground notification before the base onStartCommand handles the intent.
        startForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
