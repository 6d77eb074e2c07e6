// Stand-in for the Play Billing BillingResult (obfuscated name), for BillingHandler.
package com.android.billingclient.api;

public class k {
    private final int responseCode;

    k(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code (0 is OK). */
    public int c() {
        return responseCode;
    }
}
