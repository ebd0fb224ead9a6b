/* Stand-in for the market in-app billing helper (IabHelper and its IabResult, Inventory, Purchase), which no registry serves. */
package com.a.a.a;

public class Purchase {
    private final String sku;
    private final String token;

    /**
     * Built from a sku and a token, unlike the helper's Purchase, which is parsed from the store's
     * purchase JSON and signature.
     */
    Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
