/*
 * Runnable chosen by kind. Kind 0 opens the developer page for the AdManager in payload. Kind 1
 * installs the GameEventListener in payload on the singleton. Any other kind starts a purchase for
 * the product id in payload, using BillingManager's cached product details, client and activity.
 */
package com.ralvora.pipi;

import android.widget.Toast;

import java.util.ArrayList;

final class UiTask implements Runnable {
    final Object payload;
    public final int kind;

    public UiTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                ((AdManager) payload).showDeveloperPage();
                return;
            case 1:
                AdManager.instance.setListener((GameEventListener) payload);
                return;
            default:
                // Any exception while building or launching the purchase flow is swallowed and
                // reported with a short toast; duration 0 is Toast.LENGTH_SHORT.
                try {
                    ArrayList productList = new ArrayList();
                    com.android.billingclient.api.f productDetailsParams = new com.android.billingclient.api.f();
                    productDetailsParams.c((com.android.billingclient.api.q) BillingManager.skuDetails.get((String) payload));
                    productList.add(productDetailsParams.a());
                    com.android.billingclient.api.e paramsBuilder = com.android.billingclient.api.j.a();
                    paramsBuilder.b(productList);
                    com.android.billingclient.api.j flowParams = paramsBuilder.a();
                    BillingManager.client.b(BillingManager.activity, flowParams);
                    return;
                } catch (Exception ignored) {
                    Toast.makeText(BillingManager.activity, "Payment is not ready!", 0).show();
                    return;
                }
        }
    }
}
