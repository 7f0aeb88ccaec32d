package com.dravavik.commons.iab;

/**
 * An owned item and the developer payload it was bought with (see IabHelper, a stand-in).
 */
public class Purchase {

    private final String sku;

    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + sku + ", payload:" + developerPayload + ")";
    }
}
