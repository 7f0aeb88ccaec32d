package com.solvador.time;

import com.dravavik.commons.util.AppPreferences;

/**
 * The application of the free build: backups are a paid feature, ads stay until their removal is
 * bought, and sync needs its own purchase.
 */
public class TrackingApplication extends TimeApplication {

    @Override
    public boolean isBackupEnabled() {
        // Always false, so the data management screen offers no backup in this build.
        return false;
    }

    /**
     * True when the user has bought the ad removal, either once or as a subscription.
     */
    @Override
    public boolean isRestoreOnly() {
        return AppPreferences.isAdsRemoved(this) || AppPreferences.isNoAdSubscriptionBought(this);
    }

    /**
     * The billing public key; this tree carries none.
     */
    @Override
    public String getExportName() {
        return null;
    }

    public boolean isSyncEnabled() {
        // True only once the sync purchase is stored in preferences.
        return AppPreferences.isSyncBought(this);
    }
}
