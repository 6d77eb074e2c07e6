// Stand-in for the Play Billing Purchase (obfuscated name), for BillingHandler.
package com.android.billingclient.api;

public class s {
    private final int purchaseState;
    private final String purchaseToken;

    s(int purchaseState, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    /** The purchase state (1 is purchased). */
    public int a() {
        return purchaseState;
    }

    /** The purchase token. */
    public String b() {
        return purchaseToken;
    }
}
