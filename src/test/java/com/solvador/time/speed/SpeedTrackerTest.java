/*
 * Feeds a speed tracker thirteen fixes at given speeds and times, then checks the segments it
 * builds, their speeds, durations and distances, and the top of the scale it reports.
 */
package com.solvador.time.speed;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTrackerTest {

    @Test
    public void fixesAverageInFivesALongSegmentGetsSplitMarkersAndTheRestIsKept() {
        SpeedTracker tracker = new SpeedTracker("Austria");
        // The first five average (2 + 4 + 6 + 8 + 10) / 5 = 6, the next five follow a gap from 4 s
        // to 30 s, and three fixes at 30 remain.
        float[] speeds = {2, 4, 6, 8, 10, 20, 20, 20, 20, 20, 30, 30, 30};
        long[] seconds = {0, 1, 2, 3, 4, 30, 31, 32, 33, 34, 35, 36, 37};
        for (int i = 0; i < speeds.length; i++) {
            // Times go in as milliseconds, and each fix moves 0.0001 degrees north, about 11.1 m.
            tracker.addLocation(speeds[i], seconds[i] * 1000, 48 + i * 0.0001, 16.0);
        }
        tracker.flush();
        tracker.buildSplitSegments();
        List<SpeedTracker.Segment> segments = tracker.getSegments();
        // 0-4 s at 6, then a 30 s segment behind its two zero-speed markers, then the three left over at 30
        assertEquals("km/h", tracker.units.getSpeedLabel());
        assertEquals(5, segments.size());
        assertEquals(6f, segments.get(0).getSpeed(), 1e-6);
        assertTrue(segments.get(1).split && segments.get(2).split);
        assertEquals(0f, segments.get(1).getSpeed() + segments.get(2).getSpeed(), 0);
        assertEquals(20f, segments.get(3).getSpeed(), 1e-6);
        assertEquals(30000, segments.get(3).getDuration().getMillis());
        assertEquals(30f, segments.get(4).getSpeed(), 1e-6);
        assertEquals(37000, segments.get(4).getElapsed().getMillis());
        assertEquals(40f, tracker.getScaleMax(), 0);
        // Twelve such steps lie between the first fix and the last, about 133 m, within 2 m.
        assertEquals(12 * 11.1, segments.get(4).getDistance(), 2);

        SpeedTracker twoLeft = new SpeedTracker("Austria");
        for (int i = 0; i < 7; i++) twoLeft.addLocation(5f, i * 1000L, 48.0, 16.0);
        twoLeft.flush();
        twoLeft.buildSplitSegments();
        assertEquals(1, twoLeft.getSegments().size()); // one or two left over make no segment
    }
}
