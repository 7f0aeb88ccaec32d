/*
 * Exercises sync under Robolectric. Each test starts a local sync server with one account, points
 * a system property at a temporary blob directory, writes the server URL into default preferences
 * and registers a test purchase of "sync"; tearDown undoes each of these. Helpers drive the UI:
 * menu clicks a captioned item in the calendar's popup, and dialog flushes fragment transactions
 * before fetching the sync dialog by tag. sync clicks Sync, hands the started intent to a
 * SyncService made bindable beforehand, waits until it stops itself and can then run
 * SyncBackgroundService the same way. The tests cover setup with a two-database round trip,
 * stopping, the range start, progress from another thread, failures and the unpaid path.
 */
package com.solvador.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.dravavik.commons.dialog.SyncDialogFragment;
import com.dravavik.commons.iab.IabHelper;
import com.dravavik.commons.iab.Purchase;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.StorageUtils;
import com.dravavik.commons.util.TextPair;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.WayData;
import com.solvador.time.service.SyncBackgroundService;
import com.solvador.time.service.SyncService;
import com.solvador.time.util.SessionInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import stubs.sync.SyncServer;

/** The sync account, a sync from the calendar's menu through SyncService, the track files, the stop and the errors. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * The only account the server accepts; tests store it through account() or type it into the
     * setup form.
     */
    static final String EMAIL = "ann@example.com", PW = "secret";
    /**
     * Started in setUp and stopped in tearDown, so each test talks to a fresh server.
     */
    SyncServer server;
    Application app;
    /**
     * Named to the app through the blob.storage.dir property; the round-trip test reads an
     * uploaded track from under it.
     */
    File blobs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 is passed in and the port the server reports is written into SYNC_URL below.
        server = SyncServer.start(0, Map.of(EMAIL, PW));
        blobs = Files.createTempDirectory("blobs").toFile();
        System.setProperty("blob.storage.dir", blobs.getPath());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("SYNC_URL", "http://localhost:" + server.port() + "/").commit();
        AppPreferences.setCalendarTheme(app, "0");
        // Gives the session's user a purchase of "sync"; unpaidSyncMenuLeadsToThePurchase clears
        // it to reach the purchase path.
        IabHelper.setTestPurchases(new Purchase("sync", SessionInfo.getUserEmail(app)));
    }

    @After
    public void tearDown() {
        server.stop();
        // With no arguments no purchase is left for the next test.
        IabHelper.setTestPurchases();
        // isRunning is static, so a sync left marked running would otherwise carry into the next
        // test.
        SyncService.isRunning = false;
        System.clearProperty("blob.storage.dir");
    }

    static void idle() {
        // Runs the tasks queued on the main looper; posted UI work and callbacks only happen once
        // this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the calendar's menu and clicks the item with that caption. */
    static void menu(Activity calendar, int caption) {
        calendar.findViewById(R.id.ibtExtendedMenu).performClick();
        // The menu shows as a popup window, so the item is searched in the latest popup's content,
        // not in the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The matched TextView may sit inside the row that owns the listener, so the loop climbs
        // parents until one has a click listener.
        View item = find(popup.getContentView(), calendar.getString(caption));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        idle();
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the string;
     * returns null when nothing in the tree matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static SyncDialogFragment dialog(MultiDayCalendarActivity calendar) {
        // Pending transactions run first so a dialog shown by the last click can be found. A null
        // result means no dialog is attached, which tests use to check that it closed or never
        // opened.
        calendar.getSupportFragmentManager().executePendingTransactions();
        idle();
        return (SyncDialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("SYNC_DIALOG");
    }

    /** Hands the service the next intent the app started for it, as the system would. */
    static <T extends android.app.Service> T deliver(Class<T> type, ServiceController<T> sc) {
        // Skips intents for other components and those without extras until one for this service
        // carries extras, then delivers it with start id 1.
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the bind intents are listed too
        while (!type.getName().equals(started.getComponent().getClassName()) || started.getExtras() == null);
        // Calling onStartCommand directly takes the system's place in delivering the start.
        sc.get().onStartCommand(started, 0, 1);
        return sc.get();
    }

    static void await(ServiceController<?> sc) throws Exception {
        // Polls every 20 ms, draining the main looper each round, until the service has stopped
        // itself; fails after 90 seconds.
        for (long end = System.currentTimeMillis() + 90000; !shadowOf(sc.get()).isStoppedBySelf(); Thread.sleep(20)) {
            assertTrue("service still running", System.currentTimeMillis() < end);
            idle();
        }
        // One more drain lets work posted while the service stopped reach the UI.
        idle();
    }

    /** A SyncService that the app's bindService reaches. */
    static ServiceController<SyncService> bindable(Activity calendar) {
        // Created but not started; its binder is registered under the ComponentName the app binds
        // to, so bindService reaches this instance.
        ServiceController<SyncService> sc = Robolectric.buildService(SyncService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(calendar, SyncService.class), sc.get().onBind(null));
        return sc;
    }

    /** The Sync button of the dialog, then SyncService (bound for progress), then SyncBackgroundService. */
    static void sync(MultiDayCalendarActivity calendar, SyncDialogFragment dialog, boolean background) throws Exception {
        // Set up before the click, because the click is what binds to SyncService.
        ServiceController<SyncService> sc = bindable(calendar);
        dialog.getView().findViewById(R.id.m_bt_Sync).performClick();
        idle();
        deliver(SyncService.class, sc);
        await(sc);
        if (background) {
            // Only built when asked; the failure test passes false and then checks that no
            // SyncBackgroundService was started.
            ServiceController<SyncBackgroundService> bg = Robolectric.buildService(SyncBackgroundService.class).create();
            deliver(SyncBackgroundService.class, bg);
            await(bg);
        }
    }

    static String info(SyncDialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.tvInfo)).getText().toString();
    }

    static TextPair account(String password) {
        TextPair account = new TextPair();
        account.setLabel(EMAIL);
        account.setValue(password);
        return account;
    }

    static File track(Long recordId) {
        // Tracks are named by the record's local id plus .gps, so a null id gives "null.gps".
        return new File(StorageUtils.getExternalDir("myTime/Tracking"), recordId + ".gps");
    }

    TimeDataDao db() {
        // Fetched on each call rather than kept in a field, so queries follow the database
        // switched in by onDatabaseRestored.
        return ((TimeApplication) app).getDatabaseHelper();
    }

    Hdt category(String title, Long parent) {
        Hdt hdt = new Hdt();
        hdt.setTitle(title);
        hdt.setColor(0xff3366cc);
        hdt.setParent(parent);
        // The saved Hdt's primary key serves as the parent of sub-categories and as the hdt id of
        // records.
        return db().saveHdt(hdt);
    }

    TimeRecord record(Hdt hdt, LocalDateTime start, String text) {
        TimeRecord r = new TimeRecord();
        r.setHdtId(hdt.getPrimeKey());
        r.setStart(start);
        // Every record made here spans two hours from its start.
        r.setEnd(start.plusHours(2));
        r.setDescription(text);
        return db().saveTimeRecord(r);
    }

    @Test
    public void setUpAccountThenWhatOneDeviceUploadsTheOtherReceives() throws Exception {
        // device A: a category with a sub-category, a trip with its way data, place, track and photo, and a running record
        LocalDateTime day = LocalDateTime.now().minusDays(2).withMillisOfDay(0).plusHours(8);
        Hdt work = category("Work", null), meetings = category("Meetings", work.getPrimeKey());
        record(work, day, "plan");
        TimeRecord trip = record(meetings, day.plusHours(3), "trip");
        WayData way = new WayData();
        way.setStartAdress("Home");
        way.setDestinationAdress("Office");
        way.setDistance(12.5f);
        way.setTimeRecordId(trip.getPrimeKey());
        db().saveWayData(way);
        TimeLocation place = new TimeLocation();
        place.setLatitude(48.2);
        place.setLongitude(16.37);
        place.setAddressLine("Main Street 1");
        place.setTimeRecordId(trip.getPrimeKey());
        db().saveTimeLocation(place);
        // Two lines of comma-separated numbers; the same text is expected in the blob and later in
        // device B's track file.
        Files.write(track(trip.getPrimeKey()).toPath(), "48.2,16.37,3.0,1.5,1000\n48.3,16.4,3.0,2.5,2000\n".getBytes());
        File photo = new File(StorageUtils.getExternalDir("images"), "trip.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1600x1200 JPEG; device B's copy is expected at 400x300, a quarter of each side.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TimeImage image = new TimeImage();
        image.setImageUrl(photo.getPath());
        image.setTimeRecordId(trip.getPrimeKey());
        image.setTime(day.plusHours(3));
        db().saveTimeImage(image);
        TimeRecord running = record(work, day.plusDays(1), "running");
        // The app's own AppPreferences marks this record as the one being recorded; after the sync
        // it has no remote id.
        com.solvador.time.util.AppPreferences.setRecordingTimeRecordId(app, running.getPrimeKey());
        TimeImage snap = new TimeImage(); // a photo of the running record, as the calendar's camera saves it
        snap.setImageUrl(photo.getPath());
        snap.setTimeRecordId(running.getPrimeKey());
        db().saveTimeImage(snap);

        // with no account the menu opens the set-up screen; the account is stored
        ActivityController<MultiDayCalendarActivity> controller = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup();
        MultiDayCalendarActivity calendar = controller.get();
        menu(calendar, R.string.cal_submenu_sync);
        // With no stored credentials the sync item leads to the setup screen, which is the
        // activity reached here.
        Activity setup = AppHost.follow(calendar);
        assertEquals(SyncSetup.class, setup.getClass());
        ViewGroup form = (ViewGroup) ((ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(EMAIL);
        ((EditText) form.getChildAt(1)).setText(PW);
        // The first two form children take the e-mail and password and the third saves them, which
        // finishes the screen.
        form.getChildAt(2).performClick();
        assertTrue(setup.isFinishing());
        TextPair account = AppPreferences.getSyncCredentials(app);
        assertEquals(EMAIL, account.getLabel());
        assertEquals(PW, account.getValue());

        // back on the calendar the menu opens the sync dialog; the sync runs through SyncService
        controller.pause().resume();
        menu(calendar, R.string.cal_submenu_sync);
        SyncDialogFragment dialog = dialog(calendar);
        assertNotNull(dialog);
        // Earlier broadcasts are cleared so the widget-update check only sees those sent during
        // this sync.
        shadowOf(app).clearBroadcastIntents();
        sync(calendar, dialog, true);
        // progress text reached the dialog; the calendar (and widget) refreshed at the end
        assertFalse(info(dialog).isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.solvador.time.widget.MY_WIDGET_UPDATE".equals(i.getAction())));
        TimeRecord tripA = db().findRecordById(trip.getPrimeKey());
        assertNotNull(tripA.getRemoteId());
        // The running record is not uploaded, and its photo keeps a null remote id too.
        assertNull(db().findRecordById(running.getPrimeKey()).getRemoteId());
        assertNotNull(db().findTimeImagesByRecordId(trip.getPrimeKey()).get(0).getRemoteId());
        assertNull(db().findTimeImagesByRecordId(running.getPrimeKey()).get(0).getRemoteId()); // goes up with its record
        // the trip's track went up as a blob
        File blobTrack = new File(blobs, "YOUR_ACCOUNT_NAME/gpstracking/" + tripA.getRemoteId() + ".gps");
        assertEquals(new String(Files.readAllBytes(track(trip.getPrimeKey()).toPath())), new String(Files.readAllBytes(blobTrack.toPath())));

        // device B: another database (no track files, no running record), the same account
        Files.delete(track(trip.getPrimeKey()).toPath());
        com.solvador.time.util.AppPreferences.setRecordingTimeRecordId(app, null);
        AppPreferences.setDatabaseName("deviceB.db", app);
        ((TimeApplication) app).onDatabaseRestored();
        assertTrue(db().listAllRecords().isEmpty());
        // The first dialog is cancelled before the menu opens a new one for the second sync.
        dialog.getView().findViewById(R.id.m_bt_Cancel).performClick();
        menu(calendar, R.string.cal_submenu_sync);
        sync(calendar, dialog(calendar), true);

        List<Hdt> hdts = db().listAllHdts();
        Hdt workB = hdts.stream().filter(h -> "Work".equals(h.getTitle())).findFirst().get();
        Hdt meetingsB = hdts.stream().filter(h -> "Meetings".equals(h.getTitle())).findFirst().get();
        // Exactly one Meetings arrives, and its parent is the received Work's new local key.
        assertEquals(1, hdts.stream().filter(h -> "Meetings".equals(h.getTitle())).count());
        assertEquals(workB.getPrimeKey(), meetingsB.getParent());
        List<TimeRecord> tripsB = db().findRecordsByHdtId(meetingsB.getPrimeKey());
        assertEquals(1, tripsB.size());
        TimeRecord tripB = tripsB.get(0);
        assertEquals("trip", tripB.getDescription());
        // The shared remote id ties device B's copy to the trip uploaded from device A.
        assertEquals(tripA.getRemoteId(), tripB.getRemoteId());
        assertEquals(1, db().findRecordsByHdtId(workB.getPrimeKey()).size()); // the running record stayed on A
        assertEquals("Main Street 1", db().findTimeLocationByRecordId(tripB.getPrimeKey()).getAddressLine());
        WayData wayB = db().findWayDataByRecordId(tripB.getPrimeKey());
        assertEquals("Office", wayB.getDestinationAdress());
        assertEquals(12.5f, wayB.getDistance(), 0f);
        TimeImage imageB = db().findTimeImagesByRecordId(tripB.getPrimeKey()).get(0);
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(imageB.getImageUrl(), size);
        assertEquals(400, size.outWidth); // the photo came as its 400x300 thumbnail
        assertEquals(300, size.outHeight);
        // on B: the imported trip got its track from the blob
        assertTrue(track(tripB.getPrimeKey()).length() > 0);
        assertEquals(new String(Files.readAllBytes(blobTrack.toPath())), new String(Files.readAllBytes(track(tripB.getPrimeKey()).toPath())));
        // the plan has no blob: its (empty) way points came from Location/?timeId=
        assertTrue(track(db().findRecordsByHdtId(workB.getPrimeKey()).get(0).getPrimeKey()).exists());

        // reset clears the sync state of every row
        dialog(calendar).getView().findViewById(R.id.m_bt_Cancel).performClick();
        // Opened directly; the fourth child of its form is the reset button.
        Activity setup2 = AppHost.open(new Intent(calendar, SyncSetup.class));
        ((ViewGroup) ((ViewGroup) setup2.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
        // After reset every category and record has a null remote id.
        assertTrue(db().listAllHdts().stream().allMatch(h -> h.getRemoteId() == null));
        assertTrue(db().listAllRecords().stream().allMatch(r -> r.getRemoteId() == null));
    }

    @Test
    public void stopARunningSyncAfterComingBackToIt() throws Exception {
        // Credentials are stored directly, so the menu goes straight to the sync dialog.
        AppPreferences.setSyncCredentials(app, account(PW));
        TimeRecord plan = record(category("Work", null), LocalDateTime.now().minusDays(1), "plan");
        ActivityController<MultiDayCalendarActivity> controller = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup();
        MultiDayCalendarActivity calendar = controller.get();
        menu(calendar, R.string.cal_submenu_sync);
        ServiceController<SyncService> sc = bindable(calendar);
        SyncDialogFragment again;
        synchronized (server) { // the stand-in answers nothing until the stop has been asked for
        dialog(calendar).getView().findViewById(R.id.m_bt_Sync).performClick();
        idle();
        deliver(SyncService.class, sc);
        // Waits up to 30 seconds, draining the looper, until the dialog shows progress text, so
        // the sync is known to be under way.
        for (long end = System.currentTimeMillis() + 30000; info(dialog(calendar)).isEmpty(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
        // leaving the app closes the dialog; coming back shows it again, running
        controller.pause();
        // Pausing removes the dialog; resuming shows a new instance, so it is fetched again.
        assertNull(dialog(calendar));
        controller.resume();
        again = dialog(calendar);
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.pbSyncRunning).getVisibility());
        // Cancel asks the service to stop; nothing is pushed
        again.getView().findViewById(R.id.m_bt_Cancel).performClick();
        // The stopping label shows as soon as Cancel is clicked.
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.tvStopping).getVisibility());
        // The stop reaches the service as a second start intent with extras, handed over while the
        // lock on the server is still held.
        deliver(SyncService.class, sc);
        }
        // The wait only begins once the lock on the server has been released.
        await(sc);
        assertFalse(SyncService.isRunning);
        // Neither the record nor any category got a remote id, so nothing was pushed.
        assertNull(db().findRecordById(plan.getPrimeKey()).getRemoteId());
        assertTrue(db().listAllHdts().stream().allMatch(h -> h.getRemoteId() == null));
        // the system restarts a killed sync with no intent: the service ends at once
        ServiceController<SyncService> restarted = Robolectric.buildService(SyncService.class).create();
        restarted.get().onStartCommand(null, android.app.Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
    }

    @Test
    public void syncRangeStartsAtMidnightOutsideUtc() {
        DateTimeZone zone = DateTimeZone.getDefault();
        // A fixed offset of three hours, restored in finally, puts local midnight away from UTC
        // midnight.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(3));
        try {
            AppPreferences.setSyncCredentials(app, account(PW));
            MultiDayCalendarActivity calendar = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
            menu(calendar, R.string.cal_submenu_sync);
            dialog(calendar).getView().findViewById(R.id.m_bt_Sync).performClick();
            Intent started;
            // Takes started intents until one carries START_DATE, skipping bind intents and any
            // start without it.
            do started = shadowOf(app).getNextStartedService();
            while (started.getStringExtra("START_DATE") == null);
            // The range begins 14 days before today at local midnight, written as the date
            // followed by T00:00:00.000 with no offset.
            assertEquals(LocalDate.now().minusDays(14) + "T00:00:00.000", started.getStringExtra("START_DATE"));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void progressFromTheSyncThreadShowsTheRunningDialog() throws Exception {
        AppPreferences.setSyncCredentials(app, account(PW));
        MultiDayCalendarActivity calendar = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        menu(calendar, R.string.cal_submenu_sync);
        SyncDialogFragment dialog = dialog(calendar);
        // An array slot lets the lambda pass any throwable out of the other thread.
        Throwable[] failure = {null};
        Thread sync = new Thread(() -> {
            try {
                // Called off the main thread, as the sync thread would call it.
                dialog.showInfo("Records");
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        sync.start();
        // join makes the thread's work and any failure visible before the checks; idle then runs
        // what showInfo posted to the main looper.
        sync.join();
        idle();
        assertNull(failure[0]);
        assertEquals("Records", info(dialog));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.pbSyncRunning).getVisibility());
    }

    @Test
    public void wrongPasswordAndUnreachableServerReachTheDialogAndKeepLocalData() throws Exception {
        // A wrong password for the same account makes the first sync end with the auth failure
        // text.
        AppPreferences.setSyncCredentials(app, account("wrong"));
        TimeRecord plan = record(category("Work", null), LocalDateTime.now().minusDays(1), "plan");
        MultiDayCalendarActivity calendar = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        menu(calendar, R.string.cal_submenu_sync);
        sync(calendar, dialog(calendar), false);
        assertEquals(app.getString(R.string.auth_failure), info(dialog(calendar)));

        AppPreferences.setSyncCredentials(app, account(PW));
        int closed;
        // Takes a free port and closes the socket at once, so nothing listens there when the sync
        // connects.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SYNC_URL", "http://localhost:" + closed + "/").commit();
        dialog(calendar).getView().findViewById(R.id.m_bt_Cancel).performClick();
        menu(calendar, R.string.cal_submenu_sync);
        sync(calendar, dialog(calendar), false);
        assertEquals(app.getString(R.string.sync_fail), info(dialog(calendar)));
        // no track sync after a failed sync, and the local data is kept
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .noneMatch(i -> SyncBackgroundService.class.getName().equals(i.getComponent().getClassName())));
        TimeRecord kept = db().findRecordById(plan.getPrimeKey());
        assertEquals("plan", kept.getDescription());
        // The local record is kept and not marked deleted.
        assertFalse(kept._isDeleted);
        assertEquals(1, db().listAllHdts().stream().filter(h -> "Work".equals(h.getTitle()) && !h._isDeleted).count());
    }

    @Test
    public void unpaidSyncMenuLeadsToThePurchase() throws Exception {
        // No test purchases, so the store answers as unpaid.
        IabHelper.setTestPurchases();
        AppPreferences.setSyncCredentials(app, account(PW));
        MultiDayCalendarActivity calendar = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        menu(calendar, R.string.cal_submenu_sync);
        // the store (answering unpaid) reports the purchase as not made
        assertNull(dialog(calendar));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertFalse(AppPreferences.isSyncBought(app));

        IabHelper.setTestPurchases(new Purchase("sync", SessionInfo.getUserEmail(app)));
        // With the purchase present, the first click records sync as bought but opens no dialog;
        // the second click opens it.
        menu(calendar, R.string.cal_submenu_sync);
        assertTrue(AppPreferences.isSyncBought(app));
        assertNull(dialog(calendar));
        menu(calendar, R.string.cal_submenu_sync);
        assertNotNull(dialog(calendar));
    }
}
