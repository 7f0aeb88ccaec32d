package com.solvador.time;

import com.dravavik.commons.billing.BillingManager;

/**
 * Sync unlocking for a stored account whose sync is not bought yet.
 */
public class SyncUtils {

    /**
     * The billing manager of the activity created last; BaseActivity sets it in onCreate.
     */
    static BillingManager billing;

    /**
     * Starts the sync purchase; the purchase result sets the sync flag.
     */
    public static void configureSync() {
        // Throws NullPointerException if no activity has set billing yet.
        billing.buySync();
    }
}
