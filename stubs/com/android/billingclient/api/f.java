// Stand-in for two Play Billing builders under one obfuscated name: BillingFlowParams.ProductDetailsParams's
// (c, a; UiTask) and QueryProductDetailsParams.Product's (d, e, b; BillingHandler). Each builds itself.
package com.android.billingclient.api;

public class f {
    public f() {
    }

    /** Sets the product details. */
    public f c(q productDetails) {
        return this;
    }

    /** Builds the product details parameters. */
    public Object a() {
        return this;
    }

    /** Sets the product id. */
    public f d(String productId) {
        return this;
    }

    /** Sets the product type. */
    public f e() {
        return this;
    }

    /** Builds the product. */
    public Object b() {
        return this;
    }
}
