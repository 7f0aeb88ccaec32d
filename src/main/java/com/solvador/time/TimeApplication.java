/*
 * Application object that owns one lazily created TimeDataDao shared by the activities, and serves
 * as BackupHost. In that role it names the backup folders, backs up the database before deleting
 * old data for a chosen date, closes the DAO after a restore and runs VACUUM. At start it records
 * whether the build is debuggable. It then migrates the database when upgrading from a version
 * code below 1050, or on a fresh install sets a distance unit and the subcategory setting, and
 * stores the current version code. Finally it installs a crash reporter that wraps the previous
 * uncaught exception handler.
 */
package com.solvador.time;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.importer.TimeDatabaseImporter;
import com.dravavik.commons.activity.BackupHost;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.CrashReporter;
import com.dravavik.commons.util.DistanceFormatter;
import com.dravavik.commons.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public abstract class TimeApplication extends Application implements BackupHost {

    Tracker analyticsTracker;

    private TimeDataDao databaseHelper;

    /**
     * Static so any code can read it; set from the manifest's debuggable flag in onCreate.
     */
    public static boolean isDebuggable = false;

    public TimeApplication() {}

    /**
     * Builds day, month and year as DDMMYYYY, padding day and month to two digits, so 5 March 2024
     * gives "05032024". It returns the builder so callers can append to it.
     */
    public static StringBuilder formatDate(LocalDateTime date) {
        StringBuilder filenameSb = new StringBuilder();

        if (date.getDayOfMonth() < 10) {
            filenameSb.append("0");
        }

        filenameSb.append(date.getDayOfMonth());

        if (date.getMonthOfYear() < 10) {
            filenameSb.append("0");
        }

        filenameSb.append(date.getMonthOfYear()).append(date.getYear());
        return filenameSb;
    }

    /**
     * Copies the database file into the backup folder as "backup_<suffix>.db" and stores its path;
     * a failed copy is only logged and gives false.
     */
    private boolean backupDatabase(String nameSuffix) {

        String currentDBPath = this.getApplicationInfo().dataDir + "/databases/" + AppPreferences.getDatabaseName(this);
        File currentDB = new File(currentDBPath);

        // With the suffix "05032024before_db_delete" the file is named
        // "backup_05032024before_db_delete.db".
        String backupDBPath = "backup_" + nameSuffix + ".db";
        File backupDB = new File(StorageUtils.getExternalDir(getBackupDirPath()), backupDBPath);
        try {
            copyFile(currentDB, backupDB);
            // The path is stored only after the copy has finished without an exception.
            AppPreferences.setAutomaticBackupInfo(backupDB.getAbsolutePath(), this);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public void migrateDatabase() {
        try {
            String currentDBPath;
            // Below API 14 the old file is the fixed name timeV2.db next to the files directory;
            // from API 14 on it is the file named by the current DB helper. Any exception during
            // the import is printed and ignored.
            if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                currentDBPath = this.getFilesDir().getPath()
                        .substring(
                                0,
                                this.getFilesDir().getPath()
                                        .lastIndexOf("/"))
                        + "/databases/timeV2.db";
            else {
                currentDBPath = this.getApplicationInfo().dataDir
                        + "/databases/"
                        + getDatabaseHelper().getDbHelper()
                        .getDatabaseName();
            }
            TimeDataDao dao = getDatabaseHelper();
            TimeDatabaseImporter importer = new TimeDatabaseImporter();
            File oldDb = new File(currentDBPath);
            importer.importTimes(dao, oldDb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyFile(File src, File dst) throws IOException {
        // Both streams close on exit, also on error; FileOutputStream truncates an existing
        // destination, and the copy goes in 1024-byte chunks until read reports the end of the
        // stream.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    @Override
    public void onDateSelected(DateTime upperDate) {
        // Backs up first so the deleted records remain in a file, named for example
        // "05032024before_db_delete"; without a backup nothing is deleted.
        String backupNameSuffix = formatDate(LocalDateTime.now()).append("before_db_delete").toString();

        if (!backupDatabase(backupNameSuffix)) return;

        getDatabaseHelper().deleteTimeWaysBefore(upperDate);
    }

    public TimeDataDao getDatabaseHelper() {
        // Created on first use, and again on the next call after onDatabaseRestored or onTerminate
        // has cleared it.
        if (databaseHelper == null)
            databaseHelper = new TimeDataDao(this);
        return databaseHelper;
    }

    @Override
    public void onDatabaseRestored() {
        // Closing and dropping the helper makes the next getDatabaseHelper call open the restored
        // file instead of keeping the old connection.
        databaseHelper.close();
        databaseHelper = null;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. Automatic exception and
     * activity reporting are off; the tracker is handed to the CrashReporter installed in
     * onCreate.
     */
    public synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            analyticsTracker = googleAnalytics.newTracker("YOUR_GA_TRACKING_ID");
            analyticsTracker.enableExceptionReporting(false);
            analyticsTracker.enableAutoActivityTracking(false);
        }
        return analyticsTracker;
    }

    @Override
    public String[] getBackupPaths() {
        return new String[] {"myTime/img", "myTime/Businesstrips", "myTime/Tracking"};
    }

    @Override
    public String getBackupDirPath() {
        return "myTime/Backups";
    }

    @Override
    public String getBackupFolderName() {
        return "myTime";
    }

    @Override
    public void clearBackupState() {
        CrashReporter.writeLog("Vacuum start");

        try
        {
            // Any failure is logged to the crash reporter and rethrown, so the success line is
            // written only after VACUUM has completed.
            getDatabaseHelper().getDbHelper().getReadableDatabase().execSQL("VACUUM;");
        }
        catch (Exception e)
        {
            CrashReporter.logException(e);
            throw e;
        }

        CrashReporter.writeLog("Vacuum successfull");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isDebuggable =  (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        String dbName = AppPreferences.getDatabaseName(this);

        File dbFile = new File(this.getApplicationInfo().dataDir + "/databases/" + dbName);
        try {
            int versionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;

            boolean dbExists = dbFile.exists();

            if (dbExists) {
                // Migrate database
                int lastVersionCode = com.solvador.time.util.AppPreferences
                        .getLastVersion(this);

                // Migration runs only when upgrading from below 1050: a last version of 1040 with
                // a current version of 1100 migrates, while a last version of 1050 does not.
                if (lastVersionCode < versionCode && lastVersionCode < 1050) {
                    migrateDatabase();
                }
            } else {

                if (com.dravavik.commons.util.AppPreferences.getActiveUnit(this) == null) {

                    String iniLocale = getResources().getConfiguration().locale
                            .getDisplayCountry();

                    // A device whose display country name is "United States" starts with miles and
                    // any other with kilometres; a unit that is already set is kept.
                    if (iniLocale.equals("United States"))
                        com.dravavik.commons.util.AppPreferences.setActiveUnit(this, DistanceFormatter.DistanceUnit.Mile);
                    else
                        com.dravavik.commons.util.AppPreferences.setActiveUnit(this, DistanceFormatter.DistanceUnit.Km);
                }
                com.solvador.time.util.AppPreferences.setAddSubcategoryTimeRecords(
                        true, this);

                String iniLocale = getResources().getConfiguration().locale
                        .getDisplayCountry();
                if (iniLocale.equals("United States")) {

                } else {

                }
            }
            // Reached after either branch; an exception earlier in the try skips it, so the next
            // start sees the old version again.
            com.solvador.time.util.AppPreferences.setLastVersion(versionCode, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Installed even when the setup above failed; the previous default handler is passed on to
        // the reporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
                getTracker(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void onTerminate()
    {
        if(databaseHelper != null)
        {
            databaseHelper.close();
            databaseHelper = null;
        }
        super.onTerminate();
    }

}
