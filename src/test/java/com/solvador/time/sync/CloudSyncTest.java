/*
 * Runs CloudSync between two TimeDataDao databases, a and b, and an in-process SyncServer that
 * holds one account. Each test writes on one device, syncs it up, syncs the other device down, and
 * then checks what the second database holds. Every sync talks only to the server, so a change
 * reaches the other device only after its own device has synced and the other one syncs next; the
 * order of sync calls in each test is part of what is checked. setUp builds a fresh server and
 * both devices before every test, and tearDown stops the server.
 */
package com.solvador.time.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.StorageUtils;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.Pause;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.split.RecordSplitter;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.sync.SyncServer;

/** The merge rules of CloudSync: two databases (two devices) syncing one account through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    SyncServer server;
    Application app;
    TimeDataDao a, b;
    /**
     * Midnight three days back, so record times are exact. The default window of ten days before
     * to five days after covers every record made here, while the image test's window of day-40 to
     * day-8 covers none of them.
     */
    final LocalDateTime day = LocalDateTime.now().minusDays(3).withMillisOfDay(0);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 is passed, and the actual port is read back through server.port() whenever a
        // CloudSync URL is built. The map holds the credentials that every sync call below uses.
        server = SyncServer.start(0, Map.of("ann@example.com", "secret"));
        a = device("a.db");
        b = device("b.db");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * a and b differ only by the database name written to preferences just before each DAO is
     * built. The tests therefore look rows up on each device by title or description rather than
     * reuse the other device's keys.
     */
    TimeDataDao device(String database) {
        AppPreferences.setDatabaseName(database, app);
        return new TimeDataDao(app);
    }

    void sync(TimeDataDao device) throws Exception {
        sync(device, day.minusDays(10), day.plusDays(5));
    }

    void sync(TimeDataDao device, LocalDateTime from, LocalDateTime to) throws Exception {
        // A new CloudSync is made for every sync, so the only things carried between calls are
        // what each DAO and the server have stored.
        new CloudSync(device, app, "http://localhost:" + server.port() + "/").startSync("ann@example.com", "secret", from, to);
    }

    static Hdt category(TimeDataDao device, String title, Hdt parent) {
        Hdt hdt = new Hdt();
        hdt.setTitle(title);
        hdt.setColor(0xff3366cc);
        // A null parent makes a top-level category; otherwise the parent's primary key on the same
        // device is stored.
        hdt.setParent(parent == null ? null : parent.getPrimeKey());
        return device.saveHdt(hdt);
    }

    /**
     * The end is the start plus whole hours; for example, day+8h with 2 gives 08:00 to 10:00 on
     * that day.
     */
    static TimeRecord record(TimeDataDao device, Hdt hdt, LocalDateTime start, int hours, String text) {
        TimeRecord r = new TimeRecord();
        r.setHdtId(hdt.getPrimeKey());
        r.setStart(start);
        r.setEnd(start.plusHours(hours));
        r.setDescription(text);
        return device.saveTimeRecord(r);
    }

    static Hdt titled(TimeDataDao device, String title) {
        // Takes the first match by title, and deleted categories are included, as the deletion
        // checks rely on. get() throws NoSuchElementException when nothing matches, which fails
        // the test.
        return device.listAllHdts().stream().filter(h -> title.equals(h.getTitle())).findFirst().get();
    }

    static TimeRecord described(TimeDataDao device, String text) {
        return device.listAllRecords().stream().filter(r -> text.equals(r.getDescription())).findFirst().get();
    }

    @Test
    public void newerVersionsWinDeletionsTravelAndSplitPiecesGoUpAsRecordsOfTheirOwn() throws Exception {
        Hdt work = category(a, "Work", null);
        record(a, work, day.plusHours(8), 2, "plan");
        record(a, work, day.plusHours(11), 1, "call");
        TimeRecord longOne = record(a, work, day.plusDays(1).plusHours(8), 8, "long");
        sync(a);
        sync(b);
        assertEquals(3, b.listAllRecords().size());

        // B changes one record and deletes another; A's unchanged copies take the newer versions
        TimeRecord plan = described(b, "plan");
        plan.setDescription("plan B");
        b.saveTimeRecord(plan);
        b.deleteTimeRecord(described(b, "call"));
        // B pushes its edit and its deletion before A's next sync, so A's unchanged copies are the
        // older side when A pulls.
        sync(b);
        // meanwhile A splits the long record around a pause
        Pause lunch = new Pause();
        lunch.setHdtId(work.getPrimeKey());
        lunch.setStart(12 * 60L);
        lunch.setEnd(13 * 60L);
        a.savePause(lunch);
        RecordSplitter splitter = new RecordSplitter(app, a);
        splitter.split(a.findRecordById(longOne.getPrimeKey()));
        splitter.saveSplits();
        sync(a);
        // The row is looked up by its new text and then reread by key, so the row holding the
        // pulled edit is what gets checked. The deleted "call" stays in the list with its flag
        // set.
        assertEquals("plan B", a.findRecordById(described(a, "plan B").getPrimeKey()).getDescription());
        assertTrue(described(a, "call")._isDeleted);

        // B gets the original as deleted and the two pieces as records of their own
        sync(b);
        List<TimeRecord> longOnes = b.listAllRecords().stream().filter(r -> "long".equals(r.getDescription())).collect(Collectors.toList());
        assertEquals(3, longOnes.size());
        TimeRecord original = longOnes.stream().filter(r -> r._isDeleted).findFirst().get();
        List<TimeRecord> pieces = longOnes.stream().filter(r -> !r._isDeleted).collect(Collectors.toList());
        assertEquals(2, pieces.size());
        assertNotEquals(pieces.get(0).getRemoteId(), pieces.get(1).getRemoteId());
        // Neither piece reuses the original's remote id, so the deleted original and the two new
        // records remain separate rows on B.
        assertFalse(pieces.stream().anyMatch(p -> p.getRemoteId().equals(original.getRemoteId())));

        // a local change made since the last sync is not overwritten by the server's older copy; it goes up
        TimeRecord planA = described(a, "plan B");
        planA.setDescription("plan A");
        a.saveTimeRecord(planA);
        // A edited this row after its last sync, so this sync must keep the local text and push it
        // instead of taking the server's "plan B".
        sync(a);
        assertEquals("plan A", a.findRecordById(planA.getPrimeKey()).getDescription());
        sync(b);
        // plan is B's own row object, so its key is valid on B.
        assertEquals("plan A", b.findRecordById(plan.getPrimeKey()).getDescription());
    }

    @Test
    public void nestedCategoriesGoUpOnceAndComeDownNestedAndADeletedOneIsDeletedWithItsRecords() throws Exception {
        Hdt work = category(a, "Work", null);
        Hdt meetings = category(a, "Meetings", work);
        Hdt standups = category(a, "Standups", meetings);
        record(a, work, day.plusHours(8), 1, "plan");
        record(a, meetings, day.plusHours(10), 1, "review");
        record(a, standups, day.plusHours(9), 1, "daily");
        // the push list holds the top category once, the others nested beneath it
        List<Hdt> tree = a.hdtsWithRecordsInRange(day.minusDays(1), day.plusDays(1));
        assertEquals(1, tree.size());
        assertEquals("Standups", tree.get(0).Children.get(0).Children.get(0).getTitle());
        sync(a);
        // after the upload no category counts as changed, so none is sent again
        for (Hdt h : a.listAllHdts()) assertTrue(h.getTitle(), h._version <= h._dataVersionSinceLastSync);

        sync(b);
        assertEquals(3, b.listAllHdts().size());
        assertNull(titled(b, "Work").getParent());
        // Parents and record categories on B point at B's own rows, so both the nesting and each
        // record's category survive the trip.
        assertEquals(titled(b, "Work").getPrimeKey(), titled(b, "Meetings").getParent());
        assertEquals(titled(b, "Meetings").getPrimeKey(), titled(b, "Standups").getParent());
        assertEquals(titled(b, "Standups").getPrimeKey(), described(b, "daily").getHdtId());
        assertEquals(titled(b, "Meetings").getPrimeKey(), described(b, "review").getHdtId());

        // Deleting Standups on A must reach B as the deletion of that category and of its record
        // "daily". Its parent Meetings and Meetings' own record must stay live.
        a.deleteHdt(standups.getPrimeKey());
        sync(a);
        sync(b);
        assertTrue(titled(b, "Standups")._isDeleted);
        assertTrue(described(b, "daily")._isDeleted);
        assertFalse(titled(b, "Meetings")._isDeleted);
        assertFalse(described(b, "review")._isDeleted);
    }

    @Test
    public void anImageWhoseRecordLiesOutsideTheSyncedRangeOrWhoseDownloadFailsWaitsForALaterSync() throws Exception {
        // The blob directory is read through the blob.storage.dir property. Pointing the property
        // elsewhere between syncs controls whether B can fetch the uploaded image.
        String blobs = Files.createTempDirectory("blobs").toString();
        System.setProperty("blob.storage.dir", blobs);
        File photo = new File(StorageUtils.getExternalDir("images"), "plan.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 JPEG at quality 90 is written, so the uploaded file has content and
            // the final length check can pass.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TimeImage image = new TimeImage();
        image.setImageUrl(photo.getPath());
        image.setTimeRecordId(record(a, category(a, "Work", null), day.plusHours(8), 1, "plan").getPrimeKey());
        a.saveTimeImage(image);
        // A pushes the record, at day 08:00 for one hour, together with its image.
        sync(a);

        // This window ends eight days before day, so the record is not pulled. The image, tied to
        // that record, must not come down either.
        sync(b, day.minusDays(40), day.minusDays(8));
        assertTrue(b.listAllRecords().isEmpty());
        assertTrue(b.getAllTimeImages().isEmpty());

        System.setProperty("blob.storage.dir", Files.createTempDirectory("empty").toString()); // the download fails
        sync(b);
        // This sync pulls the record under the default window, but the download fails and no image
        // row is kept, which leaves the image for a later sync to fetch.
        assertTrue(b.getAllTimeImages().isEmpty());
        System.setProperty("blob.storage.dir", blobs);
        sync(b);
        // With the directory restored, the image arrives attached to B's copy of "plan", and its
        // URL names a local file that has bytes in it.
        List<TimeImage> images = b.findTimeImagesByRecordId(described(b, "plan").getPrimeKey());
        assertEquals(1, images.size());
        assertTrue(new File(images.get(0).getImageUrl()).length() > 0);
    }
}
