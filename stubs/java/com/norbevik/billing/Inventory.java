package com.norbevik.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper's Inventory (billing not served): the items the user
 * owns, by SKU. The stand-in billing gives only empty inventories.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * @return the purchase of the SKU, or null if the user does not own it
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
