/*
 * Base for the app's compat activities. onCreate builds a billing manager from the stored session
 * token, e-mail and payload, and publishes it through the static SyncUtils.billing. On Android 6.0
 * and later it also asks for storage and location permissions, and a refusal brings up a dialog
 * whose OK repeats the request. Subclasses call checkSetupComplete, which either starts the colour
 * setup screen when no theme is saved or applies the theme and status bar colour. The
 * application's backup flag counts as the paid state and picks which setup screen is used.
 */
package com.solvador.time;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.solvador.time.dao.TrackingDao;
import com.solvador.time.util.SessionInfo;
import com.dravavik.commons.activity.BackupHost;
import com.dravavik.commons.billing.BillingManager;
import com.dravavik.commons.dialog.YesNoDialogFragment;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.AppPreferences;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so it is null until super.onCreate has run in a subclass.
     */
    protected BillingManager baseHelper;

    public BaseActivity() {

    }

    /**
     * A constant, so it can serve as the case label in onRequestPermissionsResult; the request and
     * the result branch are matched only through this value.
     */
    private final int permissionRequestCode = 665;

    /**
     * If any one of the four permissions is missing, all four are requested together; below API 23
     * permissions are granted at install, so nothing is asked.
     */
    private void requestStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new
                        String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        permissionRequestCode);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor() {
        // The annotation only quiets lint; this runtime check keeps the call off devices older
        // than API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(AppTheme.getCurrent(this).getPrimaryColor()));
        }
    }


    public boolean isPaidVersion() {
        // The application must implement BackupHost or this cast throws; its backup flag doubles
        // as the paid flag.
        return ((BackupHost)getApplication()).isBackupEnabled();
    }

    public Intent getColorSetupIntent() {
        if(isPaidVersion()) {
            return new Intent(this, ColorSetupActivity.class);
        } else {
            return new Intent(this, FreeColorSetupActivity.class);
        }
    }

    protected boolean checkSetupComplete() {

        // Check if the app theme has been set

        if (AppPreferences.getThemeSet(this) == null) {

            Intent intent = getColorSetupIntent();

            // The setup screen receives this activity's class name and the package name; false
            // then tells the caller that the theme was not applied.
            intent.putExtra("ACTIVITY",
                    this.getClass().getName());
            intent.putExtra("PACKAGE",
                    getApplicationContext().getPackageName());
            startActivity(intent);

            return false;
        }

        // Apply the app theme

        AppTheme.applyTheme(this);

        applyStatusBarColor();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseHelper = new BillingManager(this, SessionInfo.getSessionToken(this),
                SessionInfo.getUserEmail(this), SessionInfo.getPayload(this));
        // Static and overwritten by each activity as it is created, so it holds the manager of the
        // most recently created one.
        SyncUtils.billing = baseHelper;
        // Runs on every creation, including recreation after rotation; the check inside asks
        // nothing once all four are granted.
        requestStoragePermissions();
    }

    public TrackingDao getDataManager() {
        return ((TimeApplication)getApplication()).getDatabaseHelper();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // An empty result means the request was interrupted, and no dialog is shown for
                // it.
                if (grantResults.length > 0) {
                    boolean permissionsGranted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permissionsGranted = false;
                        }
                    }
                    if (!permissionsGranted) {
                        YesNoDialogFragment dialog = YesNoDialogFragment.newInstance(R.string.error, R.string.not_all_permissions_granted, R.string.bt_Ok, R.string.dialog_cancel);

                        // OK asks again; Cancel only closes the dialog, so the user can go on
                        // without the refused permissions.
                        dialog.actionListener = new YesNoDialogFragment.ActionListener() {
                            @Override
                            public void onPositive() {
                                requestStoragePermissions();
                            }

                            @Override
                            public void onNegative() {
                            }
                        };
                        dialog.show(getSupportFragmentManager(), "NotAllPermissions");
                    }
                }
                break;
            }
        }
    }



}
