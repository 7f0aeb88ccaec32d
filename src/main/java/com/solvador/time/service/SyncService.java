/*
 * A bindable sync service that runs a CloudSync between a start date and an end date for the given
 * credentials. On success it hands the GPS track transfer to SyncBackgroundService. A bound client
 * sets the public callback to receive progress, completion and failure, and the callback is
 * cleared on unbind. A STOP extra cancels the current CloudSync instead of starting a new one, and
 * the static isRunning flag is true while performSync runs.
 */
package com.solvador.time.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.sync.CloudSync;
import com.dravavik.commons.services.base.BaseSyncService;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.joda.time.LocalDateTime;

public class SyncService extends BaseSyncService {

    public static boolean isRunning = false;

    /**
     * Every call site checks for a null callback first. onAuthFailure is used instead of onFailure
     * only for one specific exception message.
     */
    public interface SyncCallback {
        public void onProgress(String text);
        public void onFinished();
        public void onFailure(String text);
        public void onAuthFailure(String text);
    }

    public class LocalBinder extends Binder {
        /**
         * Lets a bound client reach this instance so it can set callback.
         */
        public SyncService getService() {
            return SyncService.this;
        }
    }

    private CloudSync syncer;
    private final IBinder binder = new SyncService.LocalBinder();

    /**
     * Set by the bound client and cleared in onUnbind. Each use copies it into a local first, so
     * the null check and the call see the same value.
     */
    public SyncCallback callback;

    /**
     * Sends the full stack trace to the application's analytics tracker as a non-fatal exception.
     * A failure while reporting is only printed.
     */
    private void logError(Exception ex) {
        ex.printStackTrace();
        String TAG = "YOUR_APP_LOG_TAG";
        Log.e(TAG, "I got an error", ex);
        try {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            TimeApplication application = (TimeApplication) getApplication();
            application.getTracker().send(new HitBuilders.ExceptionBuilder().setDescription("Sync exception: " + errors.toString()).setFatal(false).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Passes the credentials and server URL under the extra names that SyncBackgroundService reads
     * in runSync.
     */
    private void startBackgroundSync(final String email, final String password, final String serverUrl) {

        Intent intent = new Intent(this, SyncBackgroundService.class);
        intent.putExtra("EMAIL", email);
        intent.putExtra("SERVER_URL", serverUrl);
        intent.putExtra("PASSWORD", password);
        startService(intent);
    }

    @Override
    protected NotificationConfig getNotificationConfig() {
        NotificationConfig config = new NotificationConfig(MultiDayCalendarActivity.class, getText(R.string.detail_sync_title).toString(), 772, "SYNC", R.drawable.ic_notify);
        return config;
    }

    @Override
    protected void setRunning(Boolean running) {
        isRunning = running;
    }

    @Override
    protected Boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // An intent with a STOP extra only cancels; no sync is started for it.
        if(intent.hasExtra("STOP")) {
            if (syncer != null) {
                syncer.cancel();
            }
        } else {
            performSync(intent);
        }
    }

    protected void performSync(Intent intent) {

        // Cancelling needs both the running flag and a syncer. The new sync then goes ahead either
        // way.
        if(intent.getBooleanExtra("STOP", false) ) {
            if (isRunning && syncer != null) {
                syncer.cancel();
            }
        }

        // Stays true until the end of this method whether the sync succeeds or throws, because the
        // catch handles every exception.
        isRunning = true;

        try {

            String startDate = intent.getStringExtra("START_DATE");
            String endDate = intent.getStringExtra("END_DATE");
            String email = intent.getStringExtra("EMAIL");
            String password = intent.getStringExtra("PASSWORD");
            String serverUrl = intent.getStringExtra("SERVER_URL");

            TimeApplication application = (TimeApplication) getApplication();
            syncer = new CloudSync(application.getDatabaseHelper(), application, serverUrl);
            syncer.listener = new CloudSync.ProgressListener() {
                @Override
                public void onProgress(String text) {
                    SyncCallback callback = SyncService.this.callback;
                    if (callback != null)
                        callback.onProgress(text);
                }
            };
            // The dates are parsed as Joda local date-times, so a missing or malformed date throws
            // into the catch below.
            syncer.startSync(email, password, LocalDateTime.parse(startDate), LocalDateTime.parse(endDate));

            // The background track sync starts only after CloudSync returns without an error.
            startBackgroundSync(email, password, serverUrl);

            SyncCallback callback = this.callback;
            if (callback != null)
                callback.onFinished();

        } catch (Exception e) {
            logError(e);
            SyncCallback callback = this.callback;
            if (callback != null) {
                // An auth failure is recognised only by this exact exception message text.
                if (e.getMessage() != null && e.getMessage().equals("com.android.volley.AuthFailureError")) {
                    callback.onAuthFailure(getString(R.string.auth_failure));
                } else {
                    callback.onFailure(getString(R.string.sync_fail));
                }

            }
        }

        isRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart hands no intent, and with it no sync to run.
        if (intent == null) {
            // Ends only this start request and tells the system not to restart the service for it.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Cancels here as well, before the intent is passed to the base class.
        if(intent.hasExtra("STOP")) {
            if (syncer != null) {
                syncer.cancel();
            }
        }

        super.handleIntent(intent);

        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drops the client's callback so that later progress is not delivered to an unbound
        // client.
        this.callback = null;
        return super.onUnbind(intent);
    }
}
