/*
 * Builds a button list in code and hands each action to the TimeApplication. Backup copies the
 * database file and the application's backup folders to external storage, and restore copies a
 * chosen file over the database. Old-data deletion and compaction are left to application hooks.
 * Results come back through the listener methods this activity implements, and a path picked in
 * the external file browser reaches the open import dialog through onActivityResult.
 */
package com.solvador.time;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravavik.commons.dialog.BackupResultDialog;
import com.dravavik.commons.dialog.CleanDataDialog;
import com.dravavik.commons.dialog.ImportFileDialogFragment;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.CrashReporter;
import com.dravavik.commons.util.StorageUtils;

import java.io.File;
import java.io.IOException;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Backup, restore, deletion of old data and compaction of the database, through the application's
 * backup hooks. Backup is offered only when the application has it enabled.
 */
public class DataManagementActivity extends BaseActivity implements ImportFileDialogFragment.ImportFileListener,
        CleanDataDialog.OnDateSelectedListener {

    /**
     * Kept so onActivityResult can hand the browsed path to the dialog on screen; it stays null
     * until Restore is pressed.
     */
    private ImportFileDialogFragment importDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTheme.applyTheme(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The Backup button exists only when the application enables it, and TrackingApplication
        // returns false.
        if (getTimeApplication().isBackupEnabled()) {
            addButton(layout, "Backup", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backup();
                }
            });
        }
        addButton(layout, "Restore", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importDialog = ImportFileDialogFragment.newInstance();
                // Set directly on the new instance, so openFolder and onCancel of this activity
                // receive the dialog's result.
                importDialog.listener = DataManagementActivity.this;
                importDialog.show(getSupportFragmentManager(), "IMPORT_DIALOG");
            }
        });
        addButton(layout, "Delete old data", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanDataDialog.newInstance().show(getSupportFragmentManager(), "CLEAN_DIALOG");
            }
        });
        addButton(layout, "Compact database", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compaction is entirely the application's clearBackupState; this screen does
                // nothing more.
                getTimeApplication().clearBackupState();
            }
        });
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private TimeApplication getTimeApplication() {
        return (TimeApplication) getApplication();
    }

    private File getDatabaseFile() {
        // The database lives in the app's private data directory under databases/ with the name
        // AppPreferences holds. Backup reads this file and restore overwrites it.
        return new File(getApplicationInfo().dataDir + "/databases/" + AppPreferences.getDatabaseName(this));
    }

    /**
     * Copies the database and the backup folders into a new folder under the backup directory,
     * named for example "myTime_05032024".
     */
    private void backup() {
        TimeApplication app = getTimeApplication();
        // The target sits inside the backup directory, which getExternalDir creates if absent. Its
        // name is the application's folder name, an underscore and the formatted current time.
        File backupDir = new File(StorageUtils.getExternalDir(app.getBackupDirPath()),
                app.getBackupFolderName() + "_" + TimeApplication.formatDate(LocalDateTime.now()));
        try {
            // Creates the target folder itself, because getExternalDir only created its parent.
            backupDir.mkdirs();
            // The database copy keeps its own file name inside the backup folder.
            app.copyFile(getDatabaseFile(), new File(backupDir, getDatabaseFile().getName()));
            for (String path : app.getBackupPaths()) {
                // Each backup path is relative to external storage and is mirrored under the same
                // relative path: path "images" copies external/images to backupDir/images.
                copyFolder(StorageUtils.getExternalDir(path), new File(backupDir, path));
            }
            // Reached only after every copy returned normally.
            BackupResultDialog.newInstance(backupDir.getAbsolutePath()).show(getSupportFragmentManager(), "BACKUP_RESULT");
        } catch (IOException e) {
            // An IOException is only logged. The result dialog is skipped, and files copied before
            // the failure stay in the backup folder.
            CrashReporter.logException(e);
        }
    }

    private void copyFolder(File source, File target) throws IOException {
        // listFiles returns null when source is not a readable directory, so a missing folder
        // copies nothing and no target folder is made.
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }
        target.mkdirs();
        for (File file : files) {
            // Recursion rebuilds the same subfolder tree under target.
            if (file.isDirectory()) {
                copyFolder(file, new File(target, file.getName()));
            } else {
                getTimeApplication().copyFile(file, new File(target, file.getName()));
            }
        }
    }

    /**
     * The chosen file replaces the database, which is closed first so no open connection writes
     * into the new file.
     */
    @Override
    public void openFolder(File selected) {
        try {
            getTimeApplication().onDatabaseRestored();
            // Overwrites the database file in place; a failed copy is logged and not reported to
            // the user.
            getTimeApplication().copyFile(selected, getDatabaseFile());
        } catch (IOException e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDateSelected(LocalDate date) {
        // The date becomes the start of that day in the default time zone, for example 2024-03-05
        // becomes 2024-03-05T00:00, before it reaches the application.
        getTimeApplication().onDateSelected(date.toDateTimeAtStartOfDay());
    }

    /**
     * Request code 2 is the file browser opened by the import dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only for RESULT_OK. The null check covers a result arriving when Restore
        // was never pressed in this activity instance.
        if (requestCode == 2 && resultCode == RESULT_OK && importDialog != null) {
            // The file browser returns the chosen path under this extra key, and setFilename puts
            // it into the dialog.
            importDialog.setFilename(data.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet"));
        }
    }
}
