// Stand-in for the Play Billing BillingClientStateListener (obfuscated name), for BillingHandler.
package com.android.billingclient.api;

public interface d {
    /** Setup finished with the given result. */
    void c(k result);

    /** The service was disconnected. */
    void e();
}
