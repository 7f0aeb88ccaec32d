/*
 * Checks how a record is cut around its category's daily pauses, which are stored as start and end
 * minutes of the day, so 10 * 60 to 10 * 60 + 15 is 10:00 to 10:15. split() runs the splitter,
 * saves only when it found cuts, and reads back the records between the original's start and end,
 * sorted by start. The pieces are new records without a remote id that take over the record's
 * location, while the original stays, marked deleted, with a version ahead of its last sync.
 */
package com.solvador.time.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.Pause;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import java.util.List;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordSplitterTest {
    final TrackingDao dao = ((TimeApplication) RuntimeEnvironment.getApplication()).getDatabaseHelper();
    final LocalDateTime monday = new LocalDateTime(2026, 3, 9, 0, 0);

    Long category(int... pauses) {
        Hdt h = new Hdt();
        h.setTitle("Work");
        Long id = dao.saveHdt(h).getPrimeKey();
        // Arguments come in start-end pairs; an odd count throws on pauses[i + 1].
        for (int i = 0; i < pauses.length; i += 2) {
            Pause p = new Pause();
            p.setHdtId(id);
            p.setStart((long) pauses[i]);
            p.setEnd((long) pauses[i + 1]);
            dao.savePause(p);
        }
        return id;
    }

    TimeRecord record(Long hdt, LocalDateTime start, LocalDateTime end) {
        TimeRecord r = new TimeRecord();
        r.setHdtId(hdt);
        r.setStart(start);
        r.setEnd(end);
        // A remote id is set so the test can show that the pieces do not inherit it.
        r.setRemoteId(77L);
        return dao.saveTimeRecord(r);
    }

    List<TimeRecord> split(TimeRecord r) {
        RecordSplitter splitter = new RecordSplitter(RuntimeEnvironment.getApplication(), dao);
        splitter.split(r);
        if (splitter.hasSplits()) splitter.saveSplits();
        List<TimeRecord> pieces = dao.findRecordsBetween(r.getStart(), r.getEnd());
        java.util.Collections.sort(pieces, new com.solvador.time.sort.TimeRecordStartComparator());
        return pieces;
    }

    @Test
    public void recordIsCutOnlyAtPausesFullyInsideIt() {
        // no pauses, and a pause that only touches the record's start: nothing to cut
        assertEquals(1, split(record(category(), monday.minusDays(1).withHourOfDay(9), monday.minusDays(1).withHourOfDay(17))).size());
        Long lunch = category(12 * 60, 13 * 60);
        assertEquals(1, split(record(lunch, monday.withHourOfDay(12), monday.withHourOfDay(17))).size());

        // two pauses on each of two days the record touches
        Long work = category(12 * 60, 13 * 60, 10 * 60, 10 * 60 + 15);
        TimeRecord r = record(work, monday.plusDays(1).withHourOfDay(9), monday.plusDays(2).withHourOfDay(11));
        TimeLocation l = new TimeLocation(48.2, 16.37);
        l.setTimeRecordId(r.getPrimeKey());
        dao.saveTimeLocation(l);
        List<TimeRecord> pieces = split(r);
        // {day, hour, minute} of each piece's start and end
        int[][] bounds = {{1, 9, 0}, {1, 10, 0}, {1, 10, 15}, {1, 12, 0}, {1, 13, 0}, {2, 10, 0}, {2, 10, 15}, {2, 11, 0}};
        // Four and not five, so the deleted original is not among the records read back.
        assertEquals(4, pieces.size());
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                int[] b = bounds[2 * i + j];
                assertEquals(monday.plusDays(b[0]).withTime(b[1], b[2], 0, 0), j == 0 ? pieces.get(i).getStart() : pieces.get(i).getEnd());
            }
            assertFalse(pieces.get(i).getPrimeKey().equals(r.getPrimeKey()));
            assertNull("a piece is a new record for sync", pieces.get(i).getRemoteId());
            assertEquals(48.2, dao.findTimeLocationByRecordId(pieces.get(i).getPrimeKey()).getLatitude(), 1e-9);
        }
        TimeRecord original = dao.findRecordById(r.getPrimeKey());
        assertTrue(original.getIsDeleted());
        assertTrue(original.getVersion() > original._dataVersionSinceLastSync);
    }
}
