/*
 * A base for a started service that shows itself as a foreground notification. onCreate fetches
 * the NotificationManager that startForegroundNotification needs, so subclasses overriding
 * onCreate must call super first. Each start marks the service running, then passes the intent to
 * handleIntent. onDestroy clears the flag and removes the notification. Subclasses supply the
 * notification settings, the intent handling and the running flag.
 */
package com.dravavik.commons.services.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dravavik.commons.util.NotificationHelper;

/**
 * A service that runs in the foreground with the notification its subclass configures; each start
 * marks it running and hands the intent to the subclass.
 */
public abstract class ForegroundService extends Service {

    protected NotificationManager notificationManager;
    /**
     * This is the builder of the notification last started; it is null until
     * startForegroundNotification runs.
     */
    protected NotificationCompat.Builder notificationBuilder;

    /**
     * The activity the notification opens, its text, its id, its channel name and its small icon.
     */
    public static class NotificationConfig {
        public Class<?> activityClass;
        public String text;
        public int id;
        public String channel;
        public int icon;

        public NotificationConfig(Class<?> activityClass, String text, int id, String channel, int icon) {
            this.activityClass = activityClass;
            this.text = text;
            this.id = id;
            this.channel = channel;
            this.icon = icon;
        }
    }

    protected abstract NotificationConfig getNotificationConfig();

    protected abstract void handleIntent(Intent intent);

    protected abstract void setRunning(Boolean running);

    protected abstract Boolean isRunning();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    protected void startForegroundNotification() {
        NotificationConfig config = getNotificationConfig();
        Intent intent = new Intent(this, config.activityClass);
        // SINGLE_TOP reuses the activity when it is already on top, instead of stacking a second
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The notification's title is the application label, and its text is config.text.
        notificationBuilder = NotificationHelper.buildNotification(notificationManager, this, config.channel,
                getApplicationInfo().loadLabel(getPackageManager()).toString(), config.text)
                .setSmallIcon(config.icon)
                .setContentIntent(contentIntent);
        // The notification shows under config.id for as long as the service stays in the
        // foreground.
        startForeground(config.id, notificationBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is set before handleIntent, so it already reads true while the intent is
        // handled.
        setRunning(true);
        handleIntent(intent);
        // START_STICKY has the system restart a killed service. On such a restart the intent may
        // be null, and it is still passed to handleIntent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        setRunning(false);
        // true removes the notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }
}
