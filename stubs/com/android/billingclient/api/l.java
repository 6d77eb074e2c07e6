// Stand-in for the Play Billing AcknowledgePurchaseResponseListener (obfuscated name), for BillingHandler.
package com.android.billingclient.api;

public interface l {
    /** The purchase was acknowledged. */
    void b();
}
