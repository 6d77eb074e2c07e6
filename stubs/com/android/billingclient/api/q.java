// Stand-in for the Play Billing ProductDetails (obfuscated name), for BillingHandler and UiTask. Billing is
// unavailable on the stand-ins, so no product details are ever delivered.
package com.android.billingclient.api;

public interface q {
    /** The product id. */
    String b();
}
