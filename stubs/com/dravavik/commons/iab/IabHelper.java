package com.dravavik.commons.iab;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play in-app billing, which can't be reached here. It answers unpaid: setup
 * succeeds, the inventory holds no purchases and a purchase flow ends without a purchase (as if
 * the user cancelled). Only purchases a test has set with setTestPurchases are reported.
 * Listeners are called at once.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final List<Purchase> testPurchases = new ArrayList<>();

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Both arguments go unused; the real helper verifies purchase signatures with the key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the purchases the store reports from now on; no argument removes them all.
     */
    public static void setTestPurchases(Purchase... purchases) {
        testPurchases.clear();
        Collections.addAll(testPurchases, purchases);
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (Purchase purchase : testPurchases) {
            inventory.addPurchase(purchase);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, "inapp", requestCode, listener, extraData);
    }

    /**
     * Reports the test purchase of the sku if there is one, else a cancelled purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        // Unlike the real flow, no Play screen opens and requestCode, itemType and extraData go
        // unused.
        for (Purchase purchase : testPurchases) {
            if (purchase.getSku().equals(sku)) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                return;
            }
        }
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    }
}
