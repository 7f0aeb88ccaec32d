/*
 * Tracks which in-app items the user owns and launches purchases, storing each ownership flag in
 * AppPreferences. Every public action goes through ensureSetup, which creates the billing helper
 * on first use and runs a callback once setup succeeds. An inventory query re-evaluates all seven
 * items, and each purchase listener re-evaluates just the item it bought. A purchase counts only
 * when its developer payload matches an expected string: sync purchases are checked against
 * syncSku, all others against developerPayload.
 */
package com.dravavik.commons.billing;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dravavik.commons.iab.IabHelper;
import com.dravavik.commons.iab.IabResult;
import com.dravavik.commons.iab.Inventory;
import com.dravavik.commons.iab.Purchase;
import com.dravavik.commons.util.CrashReporter;
import com.dravavik.commons.util.AppPreferences;

public class BillingManager {

    /**
     * The billing helper
     */
    protected IabHelper billingHelper;

    /**
     * Flag for failed setup
     */
    boolean setupFailed = false;

    /**
     * The hosting activity
     */
    AppCompatActivity activity;
    
    /**
     * The public key passed to the billing helper
     */
    private String publicKey;

    /**
     * The developer payload expected for sync purchases
     */
    private String syncSku;

    /**
     * The security payload
     */
    private String developerPayload;

    public BillingManager(AppCompatActivity activity, String publicKey, String syncSku, String developerPayload) {

        this.activity = activity;
        this.publicKey = publicKey;
        this.syncSku = syncSku;
        this.developerPayload = developerPayload;
    }

    /**
     * Ensures that the billing helper is set up
     */
    private void ensureSetup(final SetupCallback callback) {

        // Once setup has reported failure, every later call returns here without running its
        // callback, so this instance attempts no further billing.
        if (setupFailed) {
            return;
        }

        // If the helper already exists, the callback runs immediately instead of repeating setup.
        if (billingHelper != null) {

            if (callback != null) {
                callback.onReady();
            }

        } else {

            // The key comes from getPublicKey, which is protected, so a subclass can supply a
            // different one.
            billingHelper = new IabHelper(activity, getPublicKey());

            billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        logError("Problem setting up in-app billing: " + result);
                        // This flag is set only here, inside the asynchronous setup result, and is
                        // never reset.
                        setupFailed = true;
                    } else {

                        if (callback != null) {
                            callback.onReady();
                        }
                    }
                }
            });
        }
    }
    /**
     * Prints log messages
     *
     * @param message The log message
     */
    private void logMessage(String message) {
        CrashReporter.log(message);
    }

    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (billingHelper == null)
                return;

            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
            } else {

                // An item absent from the inventory is evaluated with null and stored as false,
                // which clears any earlier stored flag. For example, if only a valid "export"
                // purchase is present, export becomes true and the other six flags become false.
                evaluateExport(inventory.getPurchase("export"));
                evaluateNoAds(inventory.getPurchase("noads"));
                evaluateObdii(inventory.getPurchase("obdii"));
                evaluateSync(inventory.getPurchase("sync"));
                evaluateDocuments(inventory.getPurchase("documents"));
                evaluateRemoveAds(inventory.getPurchase("remove_ads"));
                // This SKU comes from the static field journeySku rather than a literal, so
                // whatever value it holds at query time is used.
                evaluateJourney(inventory.getPurchase(BillingManager.journeySku));
            }
        }
    };

    private void evaluateDocuments(Purchase purchaseDocuments) {
        boolean hasDocuments = false;

        // The braceless else pairs with the inner if, so a null purchase yields false without
        // logging an error.
        if (purchaseDocuments != null)
            if (isValidPayload(purchaseDocuments))
                hasDocuments = true;
            else
                logError("payload not valid" + purchaseDocuments.toString());

        logMessage("evaluateDocumentsPurchase " + hasDocuments);
        AppPreferences.setDocumentsItem(hasDocuments, getActivity());
    }

    private void evaluateExport(Purchase purchaseExport) {
        boolean hasExport = false;

        if (purchaseExport != null)
            if (isValidPayload(purchaseExport))
                hasExport = true;
            else
                logError("payload not valid" + purchaseExport.toString());

        logMessage("evaluateExport " + hasExport);
        AppPreferences.setHasExportSubscription(hasExport, getActivity());
    }

    private void evaluateObdii(Purchase purchase) {
        boolean hasObdii = false;

        if (purchase != null)
            if (isValidPayload(purchase))
                hasObdii = true;
            else
                logError("payload not valid" + purchase.toString());

        logMessage("evaluateObdii" + hasObdii);
        AppPreferences.setHasObdIIItem(hasObdii, getActivity());
    }

    private void evaluateNoAds(Purchase purchaseNoAds) {
        boolean hasNoAds = false;

        if (purchaseNoAds != null)
            if (isValidPayload(purchaseNoAds))
                hasNoAds = true;
            else
                logError("payload not valid" + purchaseNoAds.toString());

        logMessage("evaluateNoAds " + hasNoAds);
        AppPreferences.setNoAdSubscriptionBought(hasNoAds, getActivity());

    }

    private void evaluateJourney(Purchase purchaseJourney) {
        boolean hasJourney = false;

        if (purchaseJourney != null)
            if (isValidPayload(purchaseJourney))
                hasJourney = true;
            else
                logError("payload not valid" + purchaseJourney.toString());

        logMessage("evaluateJourneyPurchase " + hasJourney);
        AppPreferences.setHasJourneys(hasJourney, getActivity());

    }
    
    private void evaluateSync(Purchase purchaseSync) {
        boolean hasSync = false;

        // Sync is checked with isSyncPurchase, not isValidPayload, because buySync sends syncSku
        // as the payload.
        if (purchaseSync != null)
            if (isSyncPurchase(purchaseSync))
                hasSync = true;
            else
                logError("payload not valid" + purchaseSync.toString());

        logMessage("evaluateSyncPurchase " + hasSync);
        AppPreferences.setSyncBought(hasSync, getActivity());
    }

    /**
     * buySync passes getSyncSku() as the developer payload. A sync purchase made with syncSku
     * "abc" therefore carries payload "abc" and matches here. If syncSku is null, no sync purchase
     * is accepted.
     */
    boolean isSyncPurchase(Purchase purchaseSync) {

        String syncSku = getSyncSku();

        if (syncSku == null) {
            return false;
        }

        return purchaseSync.getDeveloperPayload().equals(syncSku);
    }

    boolean isValidPayload(Purchase purchase) {

        // equals is called on the purchase's payload, so a null expected payload makes every item
        // fail validation.
        return purchase.getDeveloperPayload().equals(getDeveloperPayload());
    }

    /**
     * Queries the Google Play inventory of the app
     */
    public void queryInventory() {

        // The inventory query is issued only after setup has succeeded.
        ensureSetup(new SetupCallback() {
            @Override
            public void onReady() {
                billingHelper.queryInventoryAsync(inventoryListener);
            }
        });
    }
    
    /**
     * Logs an error message
     * 
     * @param message The error message
     */
    protected void logError(String message) {
        CrashReporter.log(message);
    }

    /**
     * Launches the purchase of ad removal
     */
    public void buyRemoveAds() {

        ensureSetup(new SetupCallback() {
            @Override
            public void onReady() {

                // The configured developer payload is sent with the purchase so that
                // evaluateRemoveAds will accept the purchase that comes back.
                billingHelper.launchPurchaseFlow(getActivity(), "remove_ads", 661,
                        purchaseFinishedListener2, getDeveloperPayload());

            }
        });
    }

    protected void evaluateRemoveAds(Purchase purchaseRemoveAds) {
        boolean hasRemoveAds = false;

        if (purchaseRemoveAds != null)
            if (isValidPayload(purchaseRemoveAds))
                hasRemoveAds = true;
            else
                logError("payload not valid" + purchaseRemoveAds.toString());

        logMessage("evaluateRemoveAdsPurchase " + hasRemoveAds);
        AppPreferences.setAdsRemoved(hasRemoveAds, getActivity());

    }

    /**
     * Handles the result of buyRemoveAds. A successful purchase is evaluated only when its SKU is
     * "remove_ads"; failures are logged and shown as a toast.
     */
    private IabHelper.OnPurchaseFinishedListener purchaseFinishedListener2 = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {

                logError("Error purchasing: " + result);

                showToast("Error purchasing: " + result);

            } else {

                logMessage("buyRemoveAds successfull-> now evaluate it");
                if (purchase.getSku().equals("remove_ads"))
                    evaluateRemoveAds(purchase);

            }
        }
    };

    /**
     * Launches the purchase of Remote Sync
     */
    public void buySync() {

        ensureSetup(new SetupCallback() {
            @Override
            public void onReady() {
                // "subs" launches the item as a subscription, with syncSku as its payload, which
                // isSyncPurchase later compares against.
                billingHelper.launchPurchaseFlow(getActivity(), "sync", "subs", 660, mPurchaseFinishedListener,
                        getSyncSku());

            }
        });

    }
    
    /**
     * The Google Play listener
     */
    private IabHelper.OnPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (billingHelper == null) {
                return;
            }

            if (result.isFailure()) {

                logError("Error purchasing: " + result);
                showToast("Error purchasing: " + result);

            } else {

                logMessage("buySync successfull-> now evaluate it");
                // Only a returned "sync" SKU updates the stored sync flag.
                if (purchase.getSku().equals("sync"))
                    evaluateSync(purchase);

            }
        }
    };

    /**
     * Run by ensureSetup once the helper is ready to use.
     */
    interface SetupCallback {
        void onReady();
    }

    protected String getPublicKey() {
        return publicKey;
    }

    /**
     * This field is public, static and not final, so any code can change the journey SKU for all
     * instances.
     */
    public static String journeySku = "journeys";

    protected String getSyncSku() {
        return syncSku;
    }

    private Activity getActivity() {
        return activity;
    }

    protected String getDeveloperPayload() {
        return developerPayload;

    }

    /**
     * Shown on the hosting activity for the long duration.
     */
    protected void showToast(String toast) {
        Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
    }

}
