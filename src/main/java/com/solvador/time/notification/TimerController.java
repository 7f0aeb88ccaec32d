/*
 * Starts and stops the single running time record, whose key is kept in shared preferences with -1
 * meaning none. startRecording saves the record flagged deleted with a one-second end and stores
 * its key. It then either starts GPS tracking or posts a persistent notification. stopRecording
 * reloads that record, clears the flag, stamps the end, makes sure it has a live category and
 * saves it. It then hands off to WayMetadataService if tracking was running, clears the stored key
 * and notifies the listener. getRecordingInfo and isRecording only read the stored key, so a stop
 * must follow a start that stored one.
 */
package com.solvador.time.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.service.LocationTrackerService;
import com.solvador.time.service.WayMetadataService;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.LocationUtils;
import com.dravavik.commons.util.NotificationHelper;

import org.joda.time.LocalDateTime;

/**
 * Class to handle the timer functionality
 *
 */
public class TimerController {
	
	private TrackingDao timeStore;
	private Context appContext;
	private NotificationManager notificationManager;
    private TimerListener listener;

    /**
     * One fixed id, so that cancel in stopRecording removes exactly the notification posted by
     * showRunningNotification.
     */
    public static int notificationId = 778899001;

    public TimerController(Context context, TrackingDao timeStore, TimerListener listener) {
		this.appContext = context.getApplicationContext();
		this.timeStore = timeStore;
		notificationManager = (NotificationManager) 
				appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.listener = listener;
	}

    private void clearRecordingId(Context appContext) {
        AppPreferences.setRecordingTimeRecordId(appContext, null);
    }

	/**
	 * The notification reopens the calendar activity, reusing it when it is already on top.
	 * FLAG_NO_CLEAR keeps the user from swiping it away, so it stays until stopRecording cancels
	 * it.
	 */
	private void showRunningNotification() {
		CharSequence text = appContext.getText(R.string.stopwatch_running);

		Intent notificationIntent = new Intent(appContext, MultiDayCalendarActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0,
				notificationIntent, 0);

		Notification notification = NotificationHelper.buildNotification(notificationManager, appContext, "DEFAULT", null, null).setAutoCancel(false)
			.setContentTitle(appContext.getText(R.string.app_name))
			.setContentText(text)
			.setSmallIcon(R.drawable.ic_notify).build();
		
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.contentIntent = contentIntent;

		notificationManager.notify(notificationId, notification);
		
	}

    public TimeRecord stopCurrentRecording() {
        // The stored key is -1 when nothing is recording, so callers should check isRecording
        // before calling this.
        return stopRecording(Long.valueOf(AppPreferences.getRecordingTimeRecordId(appContext)));
    }
	
	public TimeRecord stopRecording(Long recordId) {
		notificationManager.cancel(notificationId);
		TimeRecord record = timeStore.findRecordById(recordId);
        // Clears the deleted flag that startRecording set, turning the placeholder row into a
        // normal record.
        record._isDeleted = Boolean.FALSE;
		// Milliseconds are cut so end times are whole seconds, matching startRecording.
		record.setEnd(new LocalDateTime().withMillisOfSecond(0));
		
		// A record whose category was removed or deleted is moved to the unassigned category here,
		// before it is saved.
		Hdt hdt = getOrCreateCategory(record.getHdtId());
		record.setHdtId(hdt.getPrimeKey());
		timeStore.saveTimeRecord(record);

        // When GPS tracking was running, it is stopped and WayMetadataService is started with the
        // record key. From Android O on, a service started from the background has to be started
        // as a foreground service.
        if (LocationTrackerService.isRunning) {
            Intent intent = new Intent(appContext, LocationTrackerService.class);
            appContext.stopService(intent);
            intent = new Intent(appContext, WayMetadataService.class);
            intent.putExtra("TIME_ID", record.getPrimeKey());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) appContext.startForegroundService(intent);
            else appContext.startService(intent);
        }
		// The key is cleared only after the record is saved, so isRecording reports true until the
		// stored record is final.
		clearRecordingId(appContext);

        listener.onRecordStopped(record);
        return record;

	}

    /**
     * With a profile, GPS tracking starts only if the GPS provider is enabled, and otherwise
     * neither tracking nor a notification appears. Without a profile, only the notification is
     * shown.
     */
    public RunningTimerInfo startRecording(TimeRecord runningRecord, String profile) {
        // Gives the saved row a valid end one second after start, with milliseconds cut. For
        // example, a start of 10:15:30.450 gets an end of 10:15:31.000.
        runningRecord.setEnd(runningRecord.getStart().plusSeconds(1).withMillisOfSecond(0));
        runningRecord._isDeleted = Boolean.TRUE;
        TimeRecord record = timeStore.saveTimeRecord(runningRecord);
        AppPreferences.setRecordingTimeRecordId(appContext, record.getPrimeKey());
        if (profile != null) {
            if(LocationUtils.isProviderEnabled(LocationManager.GPS_PROVIDER, appContext)) {
                Intent intent = new Intent(appContext, LocationTrackerService.class);
                intent.putExtra("profile", profile);
                intent.putExtra("TIME_ID", record.getPrimeKey());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) appContext.startForegroundService(intent);
                else appContext.startService(intent);
            }
        }  else {
            showRunningNotification();
        }
        // Listeners hear about the newly saved, deleted-flagged record through onRecordDeleted.
        listener.onRecordDeleted(record);
        // The result is rebuilt from the key just stored, so it reflects the saved record and its
        // category.
        return getRecordingInfo();
    }

    /**
     * Falls back in order: the given category, then a live category titled with the localized
     * unassigned string, then a new one with that title and parent 0. The listener hears only
     * about the newly created case.
     */
    public Hdt getOrCreateCategory(Long hdtId) {
        Hdt hdt = timeStore.findHdtById(hdtId);
        if (hdt == null || hdt._isDeleted) {
            String unassignedCategory = appContext.getResources().getString(R.string.category_unassigned);
            hdt = timeStore.findHdtByName(unassignedCategory);
            if (hdt == null || hdt._isDeleted) {
                hdt = new Hdt();
                hdt.setTitle(unassignedCategory);
                hdt.setParent(0L);
                hdt = timeStore.saveHdt(hdt);
                listener.onCategoryCreated(hdt.getPrimeKey());
            }
        }
        return hdt;
    }

    /**
     * Returns null when no key is stored. Otherwise it copies the start from the record and the
     * title, colour, rate and key from its category.
     */
    public RunningTimerInfo getRecordingInfo() {
        RunningTimerInfo info = null;
        long runningId = AppPreferences.getRecordingTimeRecordId(appContext);
        if (runningId != -1) {
            TimeRecord record = timeStore.findRecordById(runningId);
            Hdt hdt = timeStore.findHdtById(record.getHdtId());
            info = new RunningTimerInfo();
            info.start = record.getStart();
            info.title = hdt.getTitle();
            info.color = hdt.getColor();
            info.hourlyRate = hdt.getHourlyRate();
            info.recordId = runningId;
            info.hdtId = hdt.getPrimeKey();
        }
        return info;
    }

    public boolean isRecording() {
        long runningId = AppPreferences.getRecordingTimeRecordId(appContext);
        return runningId != -1;
    }
}
