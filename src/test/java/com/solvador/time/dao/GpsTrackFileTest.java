/*
 * Checks that GpsTrackFile stores a track of points and reads it back in order. Points written in
 * bulk from server models and points appended one at a time all come back, with altitude 0 where
 * none was given. It also checks that repeated reads release their file handles, and that
 * TimeLocation's text form keeps an empty address and a null address apart. Each track test builds
 * its own GpsTrackFile with a distinct id.
 */
package com.solvador.time.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.sync.model.WayPointModel;
import java.io.File;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackFileTest {

    @Test
    public void serverPointsReadBackWithoutAccuracyAsAltitudeAndPointsWithoutAltitudeAreKept() {
        WayPointModel fromServer = new WayPointModel();
        fromServer.latitude = 48.2;
        fromServer.longitude = 16.3;
        // The accuracy of 7 must not turn up as altitude on read; this point's altitude is
        // expected to be 0.
        fromServer.accuracy = 7;
        fromServer.speed = 4f;
        fromServer.time = 1000;
        GpsTrackFile file = new GpsTrackFile(5L);
        file.writeTimeWays(Collections.singletonList(fromServer));
        TimeWay merged = new TimeWay(); // a point merged from the server: no altitude
        merged.setLatitude(48.3);
        merged.setLongitude(16.4);
        merged.setSpeed(5f);
        merged.setTime(2000L);
        file.appendTimeWay(merged);
        file.appendTimeWay(new TimeWay(48.4, 16.5, 6f, 321.5, 3000));

        List<TimeWay> track = file.readTimeWays();
        assertEquals(3, track.size());
        assertEquals(0.0, track.get(0).getAltitude(), 0);
        assertEquals(4f, track.get(0).getSpeed(), 0);
        assertEquals(48.3, track.get(1).getLatitude(), 0);
        assertEquals(0.0, track.get(1).getAltitude(), 0);
        assertEquals(321.5, track.get(2).getAltitude(), 0);
        assertEquals(3000L, (long) track.get(2).getTime());
    }

    @Test
    public void readingTheTrackLeavesNoFileOpen() {
        GpsTrackFile file = new GpsTrackFile(6L);
        file.appendTimeWay(new TimeWay(48.4, 16.5, 6f, 321.5, 3000));
        file.readTimeWays();
        // /proc/self/fd lists this process's open file descriptors, so the test needs a Linux
        // host; the read just before lets any one-time opens happen before the count is taken.
        int open = new File("/proc/self/fd").list().length;
        for (int k = 0; k < 5; k++) assertEquals(1, file.readTimeWays().size());
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void locationTextReadsBackWithAnEmptyOrUnsetAddress() {
        TimeLocation place = new TimeLocation(48.2, 16.3);
        place.setAddressLine("");
        // An empty address must come back as an empty string and an unset one as null, so the text
        // form cannot merge the two.
        assertEquals("", TimeLocation.fromString(place.toString()).getAddressLine());
        place.setAddressLine(null);
        TimeLocation back = TimeLocation.fromString(place.toString());
        assertNull(back.getAddressLine());
        assertEquals(48.2, back.getLatitude(), 0);
        assertEquals(16.3, back.getLongitude(), 0);
    }
}
