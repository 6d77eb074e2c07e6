// Stand-in for the Play Billing BillingClient.Builder (obfuscated name), for BillingManager.init.
package com.android.billingclient.api;

import android.content.Context;

public class a {
    private t purchasesListener;

    a(Context context) {
    }

    /** Sets the listener that purchases are delivered to. */
    public a c(t listener) {
        this.purchasesListener = listener;
        return this;
    }

    /** Enables pending purchases. */
    public a b() {
        return this;
    }

    /** Builds the client. */
    public b a() {
        return new b(purchasesListener);
    }
}
