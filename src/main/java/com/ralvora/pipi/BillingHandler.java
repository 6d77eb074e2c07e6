/*
 * Stateless callback class for the billing client; each method checks the status from result.c()
 * and acts only when it is 0. The purchase callback acknowledges every item whose a() is 1,
 * credits coins through BillingManager.gameCallback and shows a toast. c(k) requests details for
 * six coin product ids, and d(k, ArrayList) stores the returned details in
 * BillingManager.skuDetails. The class has no fields, so a new handler is created for each call,
 * and all of them rely on BillingManager.init having set client and activity.
 */
package com.ralvora.pipi;

import android.widget.Toast;

import com.android.billingclient.api.d;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.r;
import com.android.billingclient.api.s;
import com.android.billingclient.api.t;
import com.android.billingclient.api.v;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class BillingHandler implements t, d, r, l
{
    @Override
    public final void a(k result, List list)
    {
        // A nonzero status or a null list ends the call without crediting anything.
        if (result.c() != 0) return;
        if (list == null) return;

        for (s purchase : (List<s>) list)
        {
            try
            {
                // Items whose a() is not 1 are skipped and get no acknowledgement or coins.
                if (purchase.a() != 1) continue;

                com.google.android.gms.ads.nonagon.signalgeneration.e paramsBuilder = new com.google.android.gms.ads.nonagon.signalgeneration.e();
                paramsBuilder.c(purchase.b());
                com.google.android.gms.ads.nonagon.signalgeneration.e acknowledgeParams = paramsBuilder.a();
                BillingHandler acknowledgeListener = new BillingHandler();
                BillingManager.client.a(acknowledgeParams, acknowledgeListener);

                // The reward is chosen in MyDoodleGame.doAddcoin from BillingManager.coinIndex;
                // the 10 passed here does not pick the pack.
                BillingManager.gameCallback.doAddcoin(10);
                Toast.makeText(BillingManager.activity, "Purchase Successful", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                // A failure on one item only shows its message, and the loop goes on with the next
                // item.
                Toast.makeText(BillingManager.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void b()
    {
        Toast.makeText(BillingManager.activity, "Purchase Acknowledged", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void c(k result)
    {
        if (result.c() == 0)
        {
            // Same ids, in the same order, as the shop's coin events 0 to 5 in MyDoodleGame.
            List skuList =  Arrays.asList("coin_199", "coin_499", "coin_999", "coin_1999", "coin_4999", "coin_9999");

            ArrayList products =  new ArrayList();
            Iterator ii = skuList.iterator();

            while (ii.hasNext())
            {
                String productId = (String) ii.next();

                com.android.billingclient.api.f product = new com.android.billingclient.api.f();
                product.d(productId);
                product.e();

                products.add(product.b());
            }

            com.android.billingclient.api.o paramsBuilder = new com.android.billingclient.api.o();
            paramsBuilder.b(products);
            v params = paramsBuilder.a();

            BillingHandler listener = new BillingHandler();
            BillingManager.client.d(params, listener);
        }
    }

    @Override
    public final void d(k result, ArrayList skuDetails)
    {
        if (result.c() == 0)
        {
            Iterator ii = skuDetails.iterator();

            while (ii.hasNext())
            {
                com.android.billingclient.api.q productDetails = (com.android.billingclient.api.q) ii.next();
                // Keyed by b() of each entry; a repeated key keeps the later entry.
                BillingManager.skuDetails.put(productDetails.b(), productDetails);
            }
        }
    }

    @Override
    public final void e()
    {
        BillingHandler listener = new BillingHandler();
        // Repeats the client.e call made in BillingManager.init, with a fresh handler.
        BillingManager.client.e(listener);
    }
}
