/*
 * Plain holder for the running timer's start, category title, ids, hourly rate and colour, filled
 * by TimerController.getRecordingInfo.
 */
package com.solvador.time.notification;

import org.joda.time.LocalDateTime;

public class RunningTimerInfo {

    public LocalDateTime start = null;
    public String title;
    public Long hdtId = null;
    public Long recordId = null;
    public Float hourlyRate = null;
    public Integer color = null;

}
