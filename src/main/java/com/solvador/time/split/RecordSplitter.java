/*
 * Breaks a time record into pieces around the daily pauses of its Hdt and then persists them.
 * split computes the pieces in memory into splitRecords and keeps the input in originalRecord.
 * saveSplits must run after it: it stores each piece, moves the original's way points and location
 * onto the pieces, and marks the original deleted. hasSplits tells a caller whether there is
 * anything to save.
 */
package com.solvador.time.split;

import android.content.Context;
import android.content.Intent;

import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Pause;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.service.WayMetadataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

public class RecordSplitter {

    private Context context;
    private TrackingDao repository;

    /**
     * Set by split and read by saveSplits; both stay null until split has run.
     */
    public TimeRecord originalRecord;
    public List<TimeRecord> splitRecords;

    public RecordSplitter(Context context, TrackingDao repository) {
        this.context = context;
        this.repository = repository;
    }

    /**
     * Moves each way point lying strictly between the piece's start and end onto the piece and
     * saves it; points on a boundary or inside a pause keep their old record id. Only when at
     * least two points move, giving a start and an end point, is the metadata service started for
     * the piece.
     */
    private void splitWayPoints(List<TimeWay> originalWayPoints, TimeRecord split) {
        if (originalWayPoints == null) return;

        boolean startWayPointSet = false;
        boolean endWayPointSet = false;
        TimeWay splitStartWayPoint = null;
        TimeWay splitEndWayPoint = null;

        for (TimeWay wayPoint : originalWayPoints) {
            // The record's local start and end are read as if in UTC, so they can be compared with
            // the way point's millisecond time.
            if (wayPoint.getTime() > split.getStart().toDateTime(DateTimeZone.UTC).getMillis()
                    && wayPoint.getTime() < split.getEnd().toDateTime(DateTimeZone.UTC).getMillis()) {

                if (startWayPointSet) {
                    endWayPointSet = true;
                    splitEndWayPoint = wayPoint;
                } else {
                    startWayPointSet = true;
                    splitStartWayPoint = wayPoint;
                }

                wayPoint.setTimeRecordId(split.getPrimeKey());
                repository.saveTimeWay(wayPoint);
            }
        }

        if (startWayPointSet && endWayPointSet) {
            Intent metadataServiceIntent = new Intent(context, WayMetadataService.class);
            metadataServiceIntent.putExtra("TIME_ID", split.getPrimeKey());
            context.startService(metadataServiceIntent);
        }
    }

    /**
     * Requires split to have run. Way points are loaded once from the original record and offered
     * to every piece; each piece is saved before splitWayPoints reads its prime key to tag the way
     * points.
     */
    public void saveSplits() {
        List<TimeWay> timeWays = repository.findTimeWaysByRecordId(originalRecord.getPrimeKey());
        for (TimeRecord split : splitRecords) {
            repository.saveTimeRecord(split);
            splitWayPoints(timeWays, split);
        }

        // split location
        TimeLocation originalLocation = repository.findTimeLocationByRecordId(originalRecord.getPrimeKey());
        // The first piece takes over the stored location under its existing key; each later piece
        // saves a clone whose key is cleared, so every piece ends up with its own location.
        if (originalLocation != null) {
            for (TimeRecord split : splitRecords) {
                originalLocation.setTimeRecordId(split.getPrimeKey());
                repository.saveTimeLocation(originalLocation);
                originalLocation = originalLocation.clone();
                originalLocation.setPrimeKey(null);
            }
        }

        // The original is only flagged deleted and saved again, after its way points and location
        // have moved.
        originalRecord.setIsDeleted(true);
        repository.saveTimeRecord(originalRecord);
    }

    /**
     * Pieces are not saved here. With no pauses, or with pauses that never fall inside the record,
     * splitRecords stays empty and hasSplits is false.
     */
    public void split(TimeRecord record) {
        this.originalRecord = record;
        splitRecords = new ArrayList<>();

        List<Pause> allPauses = repository.findPausesByHdtId(record.getHdtId());
        if (allPauses.size() == 0) {
            // no pauses found
            return;
        }

        List<PauseInterval> pauseIntervals = new ArrayList<PauseInterval>();

        // Counts calendar days between the UTC start-of-day of start and end; a record from 22:00
        // on one day to 02:00 two days later gives 2, so the loop builds pause intervals for 3
        // days.
        Days days = Days.daysBetween(record.getStart().toDateTime(DateTimeZone.UTC).withTimeAtStartOfDay(),
                record.getEnd().toDateTime(DateTimeZone.UTC).withTimeAtStartOfDay());

        for (int i = 0; i <= days.getDays(); i++) {
            DateTime day =
                    record.getStart().toDateTime(DateTimeZone.UTC)
                            .withTimeAtStartOfDay()
                            .plusDays(i);

            // Each pause becomes a concrete interval on each day, from its hours and minutes with
            // zero seconds.
            for (Pause p : allPauses) {
                DateTime start = day.withTime(p.getStartHour(), p.getStartMinute(), 0, 0);
                DateTime end = day.withTime(p.getEndHour(), p.getEndMinute(), 0, 0);

                PauseInterval pi = new PauseInterval();
                pi.setStart(start);
                pi.setEnd(end);
                pauseIntervals.add(pi);
            }
        }

        // Sorting by start lets the walk below cut the record from the earliest pause to the
        // latest.
        Collections.sort(pauseIntervals, new StartTimeComparator());

        TimeRecord currentSplit = record;

        for (PauseInterval interval : pauseIntervals) {
            DateTime currentSplitStart = currentSplit.getStart().toDateTime(DateTimeZone.UTC);
            DateTime currentSplitEnd = currentSplit.getEnd().toDateTime(DateTimeZone.UTC);
            DateTime intervalStart = interval.getStart().toDateTime(DateTimeZone.UTC);
            DateTime intervalEnd = interval.getEnd().toDateTime(DateTimeZone.UTC);

            // A pause must lie strictly inside the remaining piece; one that touches or overlaps
            // either edge causes no cut. Example: a remainder from 08:00 to 17:00 and a pause from
            // 12:00 to 13:00 give a first half from 08:00 to 12:00 and a new remainder from 13:00
            // to 17:00.
            boolean splitNeeded = currentSplitStart.getMillis() < intervalStart.getMillis()
                    && currentSplitEnd.getMillis() > intervalEnd.getMillis();

            if (splitNeeded) {
                TimeRecord firstHalf = currentSplit.clone();
                // Clearing the prime key and remote id makes each half a new record instead of an
                // update of the original.
                firstHalf.setPrimeKey(null);
                firstHalf.setRemoteId(null);
                firstHalf.setEnd(interval.getStart().toLocalDateTime());
                splitRecords.add(firstHalf);

                currentSplit = currentSplit.clone();
                currentSplit.setPrimeKey(null);
                currentSplit.setRemoteId(null);
                currentSplit.setStart(interval.getEnd().toLocalDateTime());
            }
        }

        // The last remainder is added only if at least one cut happened; otherwise currentSplit is
        // still the original.
        if (currentSplit != record) {
            splitRecords.add(currentSplit);
        }
    }

    /**
     * False both before split has run and when split produced no pieces.
     */
    public boolean hasSplits() {
        return !(splitRecords == null || splitRecords.size() == 0);
    }

    public class PauseInterval {
        public DateTime start;
        public DateTime end;

        public DateTime getStart() {
            return start;
        }

        public void setStart(DateTime start) {
            this.start = start;
        }

        public DateTime getEnd() {
            return end;
        }

        public void setEnd(DateTime end) {
            this.end = end;
        }
    }

    /**
     * Raw Comparator: compare casts both arguments to PauseInterval and orders them by ascending
     * start time.
     */
    public class StartTimeComparator implements Comparator {

        public int compareStart(PauseInterval a, PauseInterval b) {
            return a.getStart().compareTo(b.getStart());
        }

        @Override
        public int compare(Object a, Object b) {
            return compareStart((PauseInterval) a, (PauseInterval) b);
        }
    }
}
