/* Stand-in for the market in-app billing helper (IabHelper and its IabResult, Inventory, Purchase), which no registry serves. */
package com.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * It answers unpaid: setup succeeds, the inventory owns nothing and a purchase flow fails as not
 * paid. Only a test's call to ownForTest makes it own a purchase (then found in the inventory,
 * bought by a purchase flow for that sku, and gone once consumed).
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final Map<String, Purchase> owned = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored; the IabHelper this imitates keeps the key to check each
     * purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store account owns a purchase of sku. */
    public static void ownForTest(String sku) {
        owned.put(sku, new Purchase(sku, "test-token-" + sku));
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        return new Inventory(new HashMap<>(owned));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), queryInventory(false, null));
    }

    /**
     * The listener is called at once and the activity and requestCode are ignored, whereas the
     * real helper opens the store's purchase screen and answers later.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        Purchase purchase = owned.get(sku);
        listener.onIabPurchaseFinished(new IabResult(purchase != null ? BILLING_RESPONSE_RESULT_OK : IABHELPER_USER_CANCELLED), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        owned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    /** No flow waits for an activity result, so none is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
