// Stand-in for the Play Billing AcknowledgePurchaseParams and its builder (one obfuscated name for both),
// for BillingHandler.
package com.google.android.gms.ads.nonagon.signalgeneration;

public class e {
    String purchaseToken;

    public e() {
    }

    /** Sets the token of the purchase to acknowledge. */
    public e c(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /** Builds the parameters. */
    public e a() {
        return this;
    }
}
