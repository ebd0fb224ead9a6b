/* Stand-in for the market in-app billing helper (IabHelper and its IabResult, Inventory, Purchase), which no registry serves. */
package com.a.a.a;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    /** The purchase of sku the account owns, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
