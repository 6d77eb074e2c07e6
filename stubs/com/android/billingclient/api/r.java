// Stand-in for the Play Billing ProductDetailsResponseListener (obfuscated name), for BillingHandler.
package com.android.billingclient.api;

import java.util.ArrayList;

public interface r {
    /** The product details query finished. */
    void d(k result, ArrayList productDetailsList);
}
