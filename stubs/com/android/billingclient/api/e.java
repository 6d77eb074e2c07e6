// Stand-in for the Play Billing BillingFlowParams.Builder (obfuscated name), for UiTask.
package com.android.billingclient.api;

import java.util.List;

public class e {
    e() {
    }

    /** Sets the product details parameters. */
    public e b(List productDetailsParamsList) {
        return this;
    }

    /** Builds the parameters. */
    public j a() {
        return new j();
    }
}
