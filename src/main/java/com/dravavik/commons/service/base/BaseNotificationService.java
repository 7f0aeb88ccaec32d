/*
 * Maps three BaseSyncService hooks onto abstract methods of other names. Subclasses implement
 * buildNotification, processIntent and handleResult, and still isRunning from ForegroundService.
 */
package com.dravavik.commons.service.base;

import android.content.Intent;

import com.dravavik.commons.service.base.notification.NotificationSettings;
import com.dravavik.commons.services.base.BaseSyncService;

/**
 * BaseSyncService under its older hook names: buildNotification, processIntent and handleResult.
 */
public abstract class BaseNotificationService extends BaseSyncService {

    protected abstract NotificationSettings buildNotification();

    protected abstract void processIntent(Intent intent);

    protected abstract void handleResult(Boolean running);

    @Override
    protected NotificationConfig getNotificationConfig() {
        // A NotificationSettings is a NotificationConfig, so it is returned as it is.
        return buildNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        processIntent(intent);
    }

    @Override
    protected void setRunning(Boolean running) {
        handleResult(running);
    }
}
