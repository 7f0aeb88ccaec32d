/*
 * Turns a stream of location fixes into averaged speed segments. addLocation adds up the distance
 * between consecutive fixes, and each time five fixes have arrived it closes a Segment. The
 * Segment holds their mean speed, the running distance, its own duration and the time elapsed
 * since the first fix; flush closes a final partial batch. buildSplitSegments then inserts
 * zero-speed marker segments wherever a segment lasted longer than the split threshold, and
 * getSegments returns that split list once it is built, otherwise the recorded one. Units picks
 * metric or imperial factors from the name passed to the constructor.
 */
package com.solvador.time.speed;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;

public class SpeedTracker {

    private List<Segment> recordedSegments = new ArrayList<Segment>();
    /**
     * The recorded segments plus a zero-speed before/after pair placed ahead of each long segment;
     * null until buildSplitSegments runs on at least two segments.
     */
    public List<Segment> splitSegments;


    /**
     * Like splitSegments, but only the after marker of each pair is inserted.
     */
    public List<Segment> segments;

    public List<Segment> getSegments() {
        if (splitSegments != null) {
            return splitSegments;
        } else {
            return recordedSegments;
        }
    }

    private List<Location> pendingLocations = new ArrayList<Location>();
    private final int batchSize = 5; //number of locations averaged into one segment
    private Location lastLocation = null;
    /**
     * Highest batch average seen, in whatever unit the speeds were given; getScaleMax rounds it to
     * a chart scale.
     */
    private Float maxSpeed = 0f;
    private float speedSum = 0f;
    /**
     * Running sum of straight-line distances in metres between consecutive fixes.
     */
    private Float distance = 0f;
    private Duration elapsed = new Duration(0L);
    /**
     * Time of the first fix; every elapsed value is measured from it.
     */
    Long startTime = null;
    float splitThresholdMs = 15 * 1000f;//segment duration in ms above which the segment list gets split
    public SpeedTracker(String shortName) {
        // Only the exact string "United States" selects miles and mph; every other value gets
        // kilometres and km/h.
        if (shortName.equals("United States")) units = new Units(1609.344f, 2.2369363f, "mph", "mile");
        else units = new Units(1000f, 3.6f, "km/h", "km");
    }

    /**
     * Without a timestamp the fix keeps the default Location time, which then feeds startTime and
     * the elapsed values.
     */
    public void addLocation(Float speed, Long timestamp, Double latitude, Double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        if (timestamp != null) location.setTime(timestamp);
        if (lastLocation != null) {
            // Distance is added for every fix after the first, separately from batching, so each
            // segment stores the total up to its last fix.
            distance += lastLocation.distanceTo(location);
        }
        if (startTime == null) {
            startTime = location.getTime();
        }
        lastLocation = location;

        pendingLocations.add(location);
        // A batch closes exactly when the fifth fix arrives, so pendingLocations never holds more
        // than four fixes between calls.
        if (pendingLocations.size() == batchSize) {
            Float average = 0f;
            for (Location l : pendingLocations) { average += l.getSpeed(); };
            // Mean of the five fix speeds: speeds 3, 4, 5, 6 and 7 give 25 / 5 = 5.
            average /= pendingLocations.size();
            if (average > maxSpeed) {
                maxSpeed = average;
            }
            // elapsed runs from the first fix to this one; first fix at 0 ms and this one at 4000
            // ms give 4000.
            elapsed = new Duration(location.getTime() - startTime);
            Duration duration = null;
            if (recordedSegments.size() > 0) {
                Segment previous = recordedSegments.get(recordedSegments.size() - 1);
                // The previous segment's elapsed time subtracted from the current one gives this
                // segment's duration.
                duration = new Duration(elapsed.getMillis() - previous.getElapsed().getMillis());
            } else {
                 // For the first segment this equals elapsed, because the last pending fix is the
                 // current one.
                 duration = new Duration(pendingLocations.get(pendingLocations.size() - 1).getTime() - startTime);
            }
            recordedSegments.add(new Segment(average, distance, duration, elapsed));

            speedSum += speed;
            pendingLocations.clear();
        }
    }

    public Duration getElapsed() {
        return elapsed;
    }

    /**
     * Closes a trailing batch only when it holds three or four fixes; with one or two fixes
     * nothing happens and they stay pending. The segment is computed as in addLocation, but
     * elapsed is taken from the last pending fix.
     */
    public void flush() {
        if (pendingLocations.size() > 2) {
            Float last = pendingLocations.get(pendingLocations.size() - 1).getSpeed();
            Float average = 0f;
            for (Location l : pendingLocations) {
                average += l.getSpeed();
            }
            average /= pendingLocations.size();
            if (average > maxSpeed) {
                maxSpeed = average;
            }
            elapsed = new Duration(pendingLocations.get(pendingLocations.size() - 1).getTime() - startTime);
            Duration duration = null;
            if (recordedSegments.size() > 0) {
                Segment previous = recordedSegments.get(recordedSegments.size() - 1);
                duration = new Duration(elapsed.getMillis() - previous.getElapsed().getMillis());
            } else {
                duration = new Duration(pendingLocations.get(pendingLocations.size() - 1).getTime() - startTime);
            }
            recordedSegments.add(new Segment(average, distance, duration, elapsed));
            speedSum += last;
            pendingLocations.clear();
        }
    }

    public void buildSplitSegments() {
        // Needs at least two segments, because the first is never checked; with fewer, both split
        // lists keep their previous contents.
        if (recordedSegments == null || recordedSegments.size() <= 1) return;

        splitSegments = new ArrayList<Segment>();
        segments = new ArrayList<Segment>();

        List<PendingSplit> pendingSplits = new ArrayList<PendingSplit>();

        // The first segment is never checked against the threshold.
        for (int i = 0; i < recordedSegments.size(); i ++) {
            Segment segment = recordedSegments.get(i);
            splitSegments.add(segment);
            segments.add(segment);
            if (i != 0) {
                long duration = segment.getDuration().getMillis();
                // The segment must be strictly longer than the threshold: a 20000 ms segment
                // splits, one of exactly 15000 ms does not.
                if (splitThresholdMs < duration)  {
                    Segment owner = recordedSegments.get(i - 1);
                    // The pair copies distance, duration and elapsed from the previous segment and
                    // from the long segment, with speed 0 and split set, which marks the gap
                    // between them.
                    Segment before = new Segment(0, owner.getDistance(), owner.getDuration(), true, owner.getElapsed());
                    Segment after = new Segment(0, segment.getDistance(), segment.getDuration(), true, segment.getElapsed());
                    pendingSplits.add(new PendingSplit(before, after, i));
                }
            }
        }

        // Each earlier insertion shifts later positions, so increment grows by two per pair:
        // splits at 1 and 3 turn A, B, C, D into A, b1, a1, B, C, b3, a3, D.
        int increment = 0;
        for (PendingSplit sp : pendingSplits) {
            int index = sp.index + increment;
            splitSegments.add(index, sp.after);
            splitSegments.add(index, sp.before);
            increment += 2;
        }

        // Only one marker per split here, so the shift grows by one: the same input gives A, a1,
        // B, C, a3, D.
        increment = 0;
        for(PendingSplit sp : pendingSplits) {
            int index = sp.index + increment;
            segments.add(index, sp.after);
            increment ++;
        }
    }

    /**
     * index is the position of the long segment in recordedSegments, counted before any insertion.
     */
    class PendingSplit {
        public PendingSplit(Segment before, Segment after, int index) {
            this.before = before;
            this.after = after;
            this.index = index;
        }
        public Segment before;
        public Segment after;
        public int index;
    }


    public float getScaleMax()
    {
        // Rounds maxSpeed down to a multiple of ten and adds ten: 23.4 gives 20 + 10 = 30, and
        // exactly 30 gives 40.
        return ((int)(maxSpeed/10f))*10 + 10f;
    }

    public Units units;

    /**
     * Conversion factors chosen once in the constructor: for miles, 1609.344 metres per unit and
     * 2.2369363 from m/s to mph; for kilometres, 1000 and 3.6.
     */
    public class Units {
        private String distanceLabel;

        public Float getSpeedFactor() {
            return speedFactor;
        }


        public String getSpeedLabel() {
            return speedLabel;
        }

        Float speedFactor; //m/s times this gives the desired value
        String speedLabel;
        Float metersPerUnit; //value in meters that is equivelent to 1 unit distance

        public Units(Float metersPerUnit, Float speedFactor, String speedLabel, String distanceLabel) {
            this.metersPerUnit = metersPerUnit;
            this.speedFactor = speedFactor;
            this.speedLabel = speedLabel;
            this.distanceLabel = distanceLabel;
        }
    }

    /**
     * One averaged stretch: speed, running distance, its own duration and the time elapsed since
     * the first fix.
     */
    public class Segment {
        private float speed;
        private float distance;
        private Duration duration;
        private Duration elapsed;
        /**
         * Set only on the zero-speed markers that buildSplitSegments adds.
         */
        public boolean split = false;

        public float getSpeed() {
            return speed;
        }

        public float getDistance() {
            return distance;
        }

        public Duration getDuration() {
            return duration;
        }

        public Duration getElapsed() {
            return elapsed;
        }

        public Segment(float speed, float distance, Duration duration, Duration elapsed) {
            this.speed = speed;
            this.distance = distance;
            this.duration = duration;
            this.elapsed = elapsed;
        }

        public Segment(float speed, float distance, Duration duration, boolean split, Duration elapsed) {
            this.speed = speed;
            this.distance = distance;
            this.duration = duration;
            this.elapsed = elapsed;
            this.split = split;
        }
    }

}
