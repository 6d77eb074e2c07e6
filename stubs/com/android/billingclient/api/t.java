// Stand-in for the Play Billing PurchasesUpdatedListener (obfuscated name), for BillingHandler.
package com.android.billingclient.api;

import java.util.List;

public interface t {
    /** Purchases were updated. */
    void a(k result, List purchases);
}
