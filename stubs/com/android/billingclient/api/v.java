// Stand-in for the Play Billing QueryProductDetailsParams (obfuscated name), for BillingHandler.
package com.android.billingclient.api;

public class v {
    v() {
    }
}
