// Stand-in for the Play Billing QueryProductDetailsParams.Builder (obfuscated name), for BillingHandler.
package com.android.billingclient.api;

import java.util.List;

public class o {
    public o() {
    }

    /** Sets the products. */
    public o b(List products) {
        return this;
    }

    /** Builds the parameters. */
    public v a() {
        return new v();
    }
}
