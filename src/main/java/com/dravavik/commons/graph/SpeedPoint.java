package com.dravavik.commons.graph;

import org.joda.time.Duration;

/**
 * One segment of a speed chart: the time since the start at which it ends, and its speed.
 */
public class SpeedPoint {
    /**
     * Measured from the chart's start, not from the previous point.
     */
    public Duration interval;
    public float speed;

    public SpeedPoint(Duration interval, float speed) {
        this.interval = interval;
        this.speed = speed;
    }
}
