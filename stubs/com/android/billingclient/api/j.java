// Stand-in for the Play Billing BillingFlowParams (obfuscated name), for UiTask.
package com.android.billingclient.api;

public class j {
    j() {
    }

    /** A builder. */
    public static e a() {
        return new e();
    }
}
