package com.dravavik.commons.service.base.notification;

import com.dravavik.commons.services.base.ForegroundService;

/**
 * The notification of a BaseNotificationService: ForegroundService.NotificationConfig under its older name.
 */
public class NotificationSettings extends ForegroundService.NotificationConfig {

    /**
     * Takes the same arguments in the same order as NotificationConfig and adds nothing.
     */
    public NotificationSettings(Class<?> activityClass, String text, int id, String channel, int icon) {
        super(activityClass, text, id, channel, icon);
    }
}
