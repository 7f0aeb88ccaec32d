/*
 * Carries one GPS way point for sync; fromTimeWay copies latitude, longitude, speed and time from
 * a TimeWay and leaves accuracy at 0.
 */
package com.solvador.time.sync.model;

import com.solvador.time.entities.TimeWay;

public class WayPointModel {

    public double latitude;
    public double longitude;
    public double accuracy;
    public float speed;
    public long time; // UTC time in milliseconds

    public static WayPointModel fromTimeWay(TimeWay way) {
        WayPointModel wp = new WayPointModel();
        wp.latitude = way.getLatitude();
        wp.longitude = way.getLongitude();
        wp.speed = way.getSpeed();
        wp.time = way.getTime();
        return wp;
    }

}
