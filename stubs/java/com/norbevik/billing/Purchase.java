package com.norbevik.billing;

/**
 * Stand-in for the in-app billing helper's Purchase (billing not served): an item bought. The
 * stand-in billing never makes one.
 */
public class Purchase {

    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
