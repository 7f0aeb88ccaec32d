/*
 * Callbacks TimerController fires after a stop, after saving a new running record, and after
 * creating the fallback category.
 */
package com.solvador.time.notification;

import com.solvador.time.entities.TimeRecord;

public interface TimerListener {

    public void onRecordStopped(TimeRecord record);
    public void onRecordDeleted(TimeRecord record);
    public void onCategoryCreated(Long id);

}
