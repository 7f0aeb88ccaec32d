package com.dravavik.commons.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports, by sku (see IabHelper, a stand-in).
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * The purchase of the sku, or null if it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
