// Stand-in for the Play Billing BillingClient (obfuscated name), for BillingManager, BillingHandler and UiTask.
// It answers unpaid: billing is unavailable and no purchase is ever delivered; only deliverPurchase, which a
// test calls (nothing in the program does), reports one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class b {
    /** The response code "billing unavailable". */
    static final int BILLING_UNAVAILABLE = 3;
    /** The response code "OK". */
    static final int OK = 0;
    /** The purchase state "purchased". */
    static final int PURCHASED = 1;

    private static b lastBuilt;
    private final t purchasesListener;

    b(t purchasesListener) {
        this.purchasesListener = purchasesListener;
        lastBuilt = this;
    }

    /** A builder for a client. */
    public static a c(Context context) {
        return new a(context);
    }

    /** Starts the connection: setup finishes at once with billing unavailable. */
    public void e(d stateListener) {
        stateListener.c(new k(BILLING_UNAVAILABLE));
    }

    /** Launches the purchase flow: billing is unavailable, no purchase follows. */
    public k b(Activity activity, j params) {
        return new k(BILLING_UNAVAILABLE);
    }

    /** Queries product details: billing is unavailable, no details. */
    public void d(v params, r listener) {
        listener.d(new k(BILLING_UNAVAILABLE), new ArrayList());
    }

    /** Acknowledges a purchase. */
    public void a(com.google.android.gms.ads.nonagon.signalgeneration.e params, l listener) {
        listener.b();
    }

    /**
     * For tests only: delivers one completed purchase with the given token to the purchases listener of the
     * client built last, as a successful purchase flow would.
     */
    public static void deliverPurchase(String purchaseToken) {
        lastBuilt.purchasesListener.a(new k(OK), Collections.singletonList(new s(PURCHASED, purchaseToken)));
    }
}
