package com.dravavik.commons.activity;

import org.joda.time.DateTime;

/**
 * The application side of the backup, restore and cleanup tools; the Application implements it
 * and screens reach it by casting getApplication().
 */
public interface BackupHost {

    /**
     * Deletes the records before the given date (after a backup of the database).
     */
    void onDateSelected(DateTime upperDate);

    /**
     * Called after a backup file has replaced the database.
     */
    void onDatabaseRestored();

    /**
     * Folders below external storage that a backup includes.
     */
    String[] getBackupPaths();

    /**
     * Folder below external storage that holds the database backups.
     */
    String getBackupDirPath();

    /**
     * Screens reach the implementation by casting getApplication(), so an Application that does
     * not implement this interface makes that cast throw ClassCastException.
     */
    String getBackupFolderName();

    void clearBackupState();

    /**
     * True in the variant without the paid features: ads are shown and the no-ads item offered.
     */
    boolean isRestoreOnly();

    /**
     * True in the paid variant.
     */
    boolean isBackupEnabled();

    /**
     * The key given to the billing helper.
     */
    String getExportName();
}
