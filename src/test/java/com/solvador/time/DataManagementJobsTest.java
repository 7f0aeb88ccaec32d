/*
 * Drives the data-management screen and the application's startup paths under Robolectric, against
 * the app's real database. Helpers save categories and track points through the DAO, count and
 * list them, and navigate from the calendar menu through Settings to the data-management activity.
 * button and pick press views found by their text, then flush the fragment manager and the main
 * looper so that dialogs and started activities exist before they are looked up. The tests cover
 * restore through a file browser, refusal of a missing file, deleting old track points with a
 * backup first, compacting, migration on upgrade, first-run defaults, and the hand-over from a
 * calendar that does not stay open.
 */
package com.solvador.time;

import static com.solvador.time.SettingsJobsTest.calendar;
import static com.solvador.time.SettingsJobsTest.find;
import static com.solvador.time.SettingsJobsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dravavik.commons.util.StorageUtils;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Data management (restore, clean, compact, import), migration, first-run defaults. */
@RunWith(RobolectricTestRunner.class)
public class DataManagementJobsTest {

    /**
     * The application Robolectric created for this test; its database helper is fetched anew by
     * dao() on every call.
     */
    final TimeApplication app = (TimeApplication) RuntimeEnvironment.getApplication();

    /**
     * Not cached in a field, because the restore test expects the helper object to be replaced. A
     * cached reference would keep pointing at the one that import closes.
     */
    TimeDataDao dao() {
        return app.getDatabaseHelper();
    }

    /**
     * Saves a category with only a title and returns what saveHdt returns, so callers can read the
     * primary key of the saved row.
     */
    Hdt category(String title) {
        Hdt hdt = new Hdt();
        hdt.setTitle(title);
        return dao().saveHdt(hdt);
    }

    /**
     * Titles of all categories now in the database, in the order findAllHdts gives them; the
     * restore test uses them to tell which rows came back.
     */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Hdt hdt : dao().findAllHdts()) {
            titles.add(hdt.getTitle());
        }
        return titles;
    }

    /**
     * Inserts one track point with the fixed values 1, 2, 0, 0 and the given time in epoch
     * milliseconds; the clean-data tests only look at the time.
     */
    void way(DateTime time) {
        dao().getDbHelper().getTimeWayDao().create(new TimeWay(1, 2, 0, 0, time.getMillis()));
    }

    /**
     * countOf counts every row in the track-point table, whatever its time.
     */
    long ways() {
        return dao().getDbHelper().getTimeWayDao().countOf();
    }

    /** The calendar's menu, Settings, then Data management. */
    DataManagementActivity dataManagement() throws Exception {
        MultiDayCalendarActivity calendar = calendar();
        menu(calendar, R.string.cal_submenu_settings);
        PreferenceActivity settings = (PreferenceActivity) AppHost.follow(calendar);
        // The list view is requested before findPreference so that the preference screen is bound,
        // as in SettingsJobsTest.
        settings.getListView();
        Preference dm = settings.findPreference("dmSetting");
        // Runs the preference's click listener directly instead of clicking its row in the list.
        dm.getOnPreferenceClickListener().onPreferenceClick(dm);
        Activity front = AppHost.follow(settings);
        // The free subclass is what opens; the cast below succeeds only because it is a
        // DataManagementActivity.
        assertEquals(FreeDataManagementActivity.class, front.getClass());
        return (DataManagementActivity) front;
    }

    /**
     * Clicks the first view whose text equals text, runs pending fragment transactions and idles
     * the main looper so that a dialog shown by the click is attached, then returns the fragment
     * under dialogTag. It returns null when no fragment has that tag, which is how the "none" tag
     * for Compact is used.
     */
    static Fragment button(DataManagementActivity dm, String text, String dialogTag) {
        find(dm.getWindow().getDecorView(), text).performClick();
        dm.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dm.getSupportFragmentManager().findFragmentByTag(dialogTag);
    }

    static void pick(Activity browser, String entry) {
        // The browser's list is reached through its ".." entry, whose parent is taken to be the
        // ListView.
        ListView list = (ListView) find(browser.getWindow().getDecorView(), "..").getParent();
        // Clicks the first adapter item equal to entry; folders carry a trailing slash, as in
        // "myTime/". When nothing matches, the AssertionError names the missing entry.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(entry);
    }

    @Test
    public void restoreFromSettingsReplacesAndReopensTheDatabase() throws Exception {
        // The copy is taken after this row and before the next one, so the restored database can
        // be told apart from the live one.
        category("Kept in the backup");
        // The backup lies in myTime/Backups on external storage, the same folders that the browser
        // walks through below.
        File backup = new File(StorageUtils.getExternalDir("myTime/Backups"), "backup.db");
        app.copyFile(new File(dao().getDbHelper().getReadableDatabase().getPath()), backup);
        category("After the backup");
        TimeDataDao before = dao();
        com.solvador.time.dao.DatabaseHelper oldHelper = before.getDbHelper();

        DataManagementActivity dm = dataManagement();
        // This screen has no button labelled Backup.
        assertNull(find(dm.getWindow().getDecorView(), "Backup"));
        Fragment dialog = button(dm, "Restore", "IMPORT_DIALOG");
        dialog.getView().findViewById(R.id.m_ibtDatabase).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(dm).getNextStartedActivityForResult();
        // Request code 2 is the code under which the import dialog starts the file browser;
        // receiveResult below is matched to it.
        assertEquals(2, browse.requestCode);
        Activity browser = AppHost.open(browse.intent);
        pick(browser, "myTime/");
        pick(browser, "Backups/");
        pick(browser, "backup.db");
        assertTrue(browser.isFinishing());
        // Hands the browser's result back to the data-management activity, which fills the
        // filename field of the dialog that is still open.
        shadowOf(dm).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(backup.getAbsolutePath(), ((EditText) dialog.getView().findViewById(R.id.m_etDatabaseFilename)).getText().toString());
        dialog.getView().findViewById(R.id.m_btImport).performClick();

        // After import the old helper is closed and dao() gives a new object, so anything still
        // holding the old DAO would be working on a closed database.
        assertFalse(oldHelper.isOpen());
        assertTrue(dao() != before);
        assertTrue(titles().contains("Kept in the backup"));
        assertFalse(titles().contains("After the backup"));
    }

    @Test
    public void importDialogRefusesAMissingFile() throws Exception {
        category("Stays");
        DataManagementActivity dm = dataManagement();
        Fragment dialog = button(dm, "Restore", "IMPORT_DIALOG");
        ((EditText) dialog.getView().findViewById(R.id.m_etDatabaseFilename)).setText("/no/such/file.db");
        dialog.getView().findViewById(R.id.m_btImport).performClick();
        dm.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dm.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment"));
        assertTrue(titles().contains("Stays"));
    }

    @Test
    public void cleanDataBacksUpThenDeletesBeforeTheDefaultDateAndCompactVacuums() throws Exception {
        // 2000 points from two months ago plus one from two weeks ago: the default cut-off falls
        // between them, so exactly one point survives.
        for (int i = 0; i < 2000; i++) {
            way(new DateTime().minusMonths(2));
        }
        way(new DateTime().minusWeeks(2));
        DataManagementActivity dm = dataManagement();
        Fragment dialog = button(dm, "Delete old data", "CLEAN_DIALOG");
        TextView help = dialog.getView().findViewById(R.id.tvMessage);
        // The dialog's help text carries a link, and that link's scheme must be https.
        assertEquals("https", Uri.parse(((Spanned) help.getText()).getSpans(0, help.length(), URLSpan.class)[0].getURL()).getScheme());
        dialog.getView().findViewById(R.id.btOk).performClick();
        assertEquals(1, ways());
        // The backup name is built from today's date in the app's own format followed by
        // before_db_delete; the file must be non-empty after the delete.
        String backup = "backup_" + TimeApplication.formatDate(new DateTime().toLocalDateTime()) + "before_db_delete.db";
        File backupFile = new File(Environment.getExternalStorageDirectory(), "myTime/Backups/" + backup);
        assertTrue(backupFile.length() > 0);

        // Compact opens no dialog, so the "none" tag makes button return null; the proof is the
        // log line instead.
        button(dm, "Compact database", "none");
        boolean vacuumed = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // Matched exactly as the app logs it, spelling included.
            vacuumed |= item.msg.equals("Vacuum successfull");
        }
        assertTrue(vacuumed);
        assertEquals(1, ways());
    }

    @Test
    public void cleanDataCutOffIsTheStartOfTheChosenDayAndTheBackupKeepsAll() throws Exception {
        LocalDate day = new LocalDate(2024, 3, 5);
        // Three points: 1 ms before the chosen day begins, 1 s after it begins, and the start of
        // the next day. Choosing the day removes only the first one, leaving 2, so only points
        // before the day's start are deleted.
        way(day.toDateTimeAtStartOfDay().minusMillis(1));
        way(day.toDateTimeAtStartOfDay().plusSeconds(1));
        way(day.plusDays(1).toDateTimeAtStartOfDay());
        DataManagementActivity dm = dataManagement();
        dm.onDateSelected(day);
        assertEquals(2, ways());
        // The backup path is read from the AUTOMATIC_BACKUP_INFO preference; the backup's timeway
        // table still holds all three points.
        String info = android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("AUTOMATIC_BACKUP_INFO", null);
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE.
        android.database.sqlite.SQLiteDatabase backup = android.database.sqlite.SQLiteDatabase.openDatabase(info, null, 0);
        assertEquals(3, android.database.DatabaseUtils.queryNumEntries(backup, "timeway"));
        backup.close();
    }

    @Test
    public void upgradeFromBelow1050MigratesTheRecordsOnce() {
        com.solvador.time.entities.TimeRecord record = new com.solvador.time.entities.TimeRecord();
        org.joda.time.LocalDateTime start = new org.joda.time.LocalDateTime(2024, 3, 5, 8, 30);
        record.setStart(start);
        record.setEnd(start.plusHours(2));
        record.setHdtId(category("Work").getPrimeKey());
        long id = dao().saveTimeRecord(record).getPrimeKey();
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);

        // Storing 1049 as the last version makes onCreate run the upgrade. Afterwards the record
        // carries version 1, keeps its start and end, and the stored last version is at least
        // 1050.
        prefs.edit().putInt("LAST_VERSION", 1049).commit();
        app.onCreate();
        TimeRecord migrated = dao().findRecordById(id);
        assertEquals(Long.valueOf(1), migrated.getVersion());
        assertEquals(start, migrated.getStart());
        assertEquals(start.plusHours(2), migrated.getEnd());
        int current = com.solvador.time.util.AppPreferences.getLastVersion(app);
        assertTrue(current >= 1050);

        // Setting version 7 and running onCreate again shows that the migration does not run a
        // second time, because the stored last version is now current.
        migrated.setVersion(7L);
        dao().getDbHelper().getTimeRecordDao().update(migrated);
        app.onCreate();
        assertEquals(Long.valueOf(7), dao().findRecordById(id).getVersion());
    }

    @Test
    public void firstRunSetsUnitByCountryAndSubcategorySums() {
        // The test's default locale gives miles. After all preferences are cleared and the locale
        // is switched to fr-FR, onCreate chooses kilometres; subcategory sums are on in both
        // cases.
        assertEquals(com.dravavik.commons.util.DistanceFormatter.DistanceUnit.Mile,
                com.dravavik.commons.util.AppPreferences.getActiveUnit(app));
        assertTrue(com.solvador.time.util.AppPreferences.isAddSubcategoryTimeRecords(app));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        RuntimeEnvironment.setQualifiers("fr-rFR");
        app.onCreate();
        assertEquals(com.dravavik.commons.util.DistanceFormatter.DistanceUnit.Km,
                com.dravavik.commons.util.AppPreferences.getActiveUnit(app));
        assertTrue(com.solvador.time.util.AppPreferences.isAddSubcategoryTimeRecords(app));
        // the fresh database has every table, the user table too
        assertEquals(0, dao().getDbHelper().getRuntimeExceptionDao(com.solvador.time.entities.MyUser.class).countOf());
    }

    @Test
    public void calendarThatCannotStartOpensDataManagement() throws Exception {
        // With these stored settings the calendar does not stay open and forwards to the free
        // data-management activity.
        com.solvador.time.util.AppPreferences.setCalendarDayConfig(app, 2);
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(app, "0");
        Activity calendar = AppHost.open(new Intent(app, MultiDayCalendarActivity.class));
        assertEquals(FreeDataManagementActivity.class, AppHost.follow(calendar).getClass());
    }
}
