/*
 * Creates a notification builder with a title, body, stock icon and auto-cancel, leaving it to the
 * caller to add more and post it. On Android O and later it first registers a low-importance
 * channel and ties the builder to that channel. Older versions have no channels and use the
 * builder without a channel id.
 */
package com.dravavik.commons.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    public static NotificationCompat.Builder buildNotification(NotificationManager notificationManager, Context context, final String channelName,
                                         String title, String body) {
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id is derived from the package name and the channel name
            String channelId = context.getApplicationContext().getPackageName() + channelName;
            // The same channelName always gives the same id, so repeated calls reuse one channel.
            // Once a channel exists, the system keeps its original importance, light and vibration
            // settings and ignores the values passed on later calls.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

            channel.enableLights(true);

            channel.enableVibration(true);

            channel.setLightColor(Color.GREEN);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(android.R.drawable.stat_notify_more)
                    .setAutoCancel(true);
        } else {

            builder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(android.R.drawable.stat_notify_more)
                    .setAutoCancel(true);

        }
        return builder;
    }
}
