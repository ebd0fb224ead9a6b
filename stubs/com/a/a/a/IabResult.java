/* Stand-in for the market in-app billing helper (IabHelper and its IabResult, Inventory, Purchase), which no registry serves. */
package com.a.a.a;

public class IabResult {
    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
