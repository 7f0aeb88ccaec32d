package com.dravavik.commons.graph;

import org.joda.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a speed chart, the elapsed time they span and the speed at the top of the scale.
 */
public class SpeedChartData {
    /**
     * The whole span mapped onto the chart width.
     */
    public Duration elapsed;
    public float scaleMax;
    /**
     * In time order, each point ending one bar.
     */
    public List<SpeedPoint> points = new ArrayList<SpeedPoint>();

    public SpeedChartData(Duration elapsed, float scaleMax) {
        this.elapsed = elapsed;
        this.scaleMax = scaleMax;
    }
}
