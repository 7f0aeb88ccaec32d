/*
 * Base class for broadcast receivers that turn connect and disconnect events into time records.
 * Subclasses call onReceive first, which loads the repository, and then call startTimeRecord or
 * stopTimeRecord with the matched DeviceInfo. The id of the active record lives in AppPreferences,
 * with -1 meaning none. Start writes that id only when it is -1, and stop clears it, so these
 * paths never open a second recording while one is active. Both paths may start or stop the
 * location services, then broadcast a started or stopped action followed by a widget update.
 */
package com.solvador.time.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.DeviceInfo;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.service.LocationTrackerService;
import com.solvador.time.service.WayMetadataService;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.LocationUtils;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class TimeRecordReceiver extends BroadcastReceiver{
    /**
     * Assigned on every onReceive and null until then, so the start and stop helpers must only run
     * after super.onReceive.
     */
    TimeDataDao repository;
    protected TrackingDao getRepository(){
        return repository;
    }

    /**
     * Closes the active record only when its Hdt id equals the category of the disconnecting
     * device. A null info, no active record or a different category leaves the preferences and the
     * record untouched.
     */
    protected void stopTimeRecord(Context context, DeviceInfo info){

        if(info!=null) {
            Long recordingId = AppPreferences.getRecordingTimeRecordId(context);

            // there is an active recording
            if (!recordingId.equals(-1L)) {
                TimeRecord r = repository.findRecordById(recordingId);

                // ignore if disconnecting from a different device than was recording
                if (r.getHdtId() != null && r.getHdtId().equals(info.getCategoryId())){

                    // just make sure the id is cleared
                    AppPreferences.setRecordingTimeRecordId(context, null);

                    // fill in stop date
                    r.setEnd(new LocalDateTime().withMillisOfSecond(0));

                    // zap record when duration was less then 30 seconds
                    Duration d = new Duration(r.getStart().toDateTime(DateTimeZone.UTC), r.getEnd().toDateTime(DateTimeZone.UTC));
                    // Records shorter than 30 seconds are saved as deleted. For example, a start
                    // at 0 s and an end at 20 s give 20000 ms, so the record is marked deleted,
                    // while a 45 s stay gives 45000 ms and is kept. Both times have their
                    // milliseconds zeroed, so the duration is always whole seconds.
                    r.setIsDeleted(d.getMillis() < 30000);

                    repository.saveTimeRecord(r);

                    // Location tracking is only stopped when its static flag says it is running.
                    // The way-metadata service is then started with the record's key as TIME_ID.
                    if(LocationTrackerService.isRunning){
                        Intent stopTrackingIntent = new Intent(context, LocationTrackerService.class);
                        context.stopService(stopTrackingIntent);

                        Intent newIntent = new Intent(context, WayMetadataService.class);
                        newIntent.putExtra("TIME_ID", r.getPrimeKey());
                        // From API 26 a service started in the background must be started as a
                        // foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(newIntent);
                        } else {
                            context.startService(newIntent);
                        }
                    }

                    // Tells listeners that the recording stopped, then asks the widget to refresh.
                    Intent updateIntent = new Intent("com.solvador.time.receivers.ACTION_STOPED");
                    context.sendBroadcast(updateIntent);
                    context.sendBroadcast(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
                }
            }
        }
    }

    /**
     * Starts a recording for a known, non-deleted device when none is active. When withLocation is
     * true and GPS is enabled, it also starts location tracking.
     */
    protected void startTimeRecord(Context context, DeviceInfo info, Boolean withLocation){

        if(info!=null) {
            Hdt h;
            // Stays true unless the device's category maps to an existing, non-deleted Hdt, so a
            // device with no category is always ignored.
            boolean ignore = true;
            Long recordingId = AppPreferences.getRecordingTimeRecordId(context);

            // do not react on unknown devices
            if(info.getCategoryId()!=null){
                h = repository.findHdtById(info.getCategoryId());
                if(h!=null && !h._isDeleted) ignore = false;
                else ignore = true;
            }

            // ignore when already recording
            if(!ignore && recordingId.equals(-1L)){
                TimeRecord r = new TimeRecord();
                // Milliseconds are zeroed so that durations computed at stop come out in whole
                // seconds.
                r.setStart(new LocalDateTime().withMillisOfSecond(0));
                r.setHdtId(info.getCategoryId());
                // A new record starts out marked deleted. stopTimeRecord clears the flag only when
                // the record lasted 30 seconds or more, so a record that is never stopped stays
                // marked deleted.
                r.setIsDeleted(true);
                repository.saveTimeRecord(r);

                // The key read from r after saving becomes the active-recording id that both start
                // and stop check.
                AppPreferences.setRecordingTimeRecordId(context, r.getPrimeKey());

                // Tracking needs both the caller's flag and an enabled GPS provider.
                if(withLocation && LocationUtils.isProviderEnabled(LocationManager.GPS_PROVIDER, context)){
                    Intent backgroundTracker = new Intent(context, LocationTrackerService.class);
                    // default location profile
                    backgroundTracker.putExtra("profile", "1");
                    // The tracker stores this key on every way point it saves.
                    backgroundTracker.putExtra("TIME_ID", r.getPrimeKey());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(backgroundTracker);
                    } else {
                        context.startService(backgroundTracker);
                    }
                }
                // Unlike the stopped broadcast, the started broadcast carries the new record's key
                // as timeId.
                Intent updateIntent = new Intent("com.solvador.time.receivers.ACTION_STARTED");
                updateIntent.putExtra("timeId", r.getPrimeKey());
                context.sendBroadcast(updateIntent);
                context.sendBroadcast(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetches the DAO from the application on every broadcast. Subclasses rely on this running
        // before they touch getRepository.
        TimeApplication app = (TimeApplication) context.getApplicationContext();
        repository = app.getDatabaseHelper();
    }
}
