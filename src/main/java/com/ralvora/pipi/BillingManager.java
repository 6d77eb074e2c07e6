/*
 * Static holder for the billing client, the activity, the game callback and the chosen coin pack
 * index, all shared with BillingHandler. init must run first: it builds the client and makes the
 * first client.e call. showToast and every handler callback use the activity and client that init
 * sets.
 */
package com.ralvora.pipi;

import android.app.Activity;

import java.util.HashMap;

public abstract class BillingManager
{
    static HashMap skuDetails =  new HashMap();
    static com.android.billingclient.api.b client;
    static Activity activity;
    protected static CoinListener gameCallback;
    /**
     * Written by MyDoodleGame on shop event 9 and read by doAddcoin when a purchase arrives.
     */
    public static int coinIndex = 0;

    public static void init(Activity __activity)
    {
        activity = __activity;
        com.android.billingclient.api.a builder = com.android.billingclient.api.b.c(activity.getBaseContext());
        BillingHandler listener = new BillingHandler();
        builder.c(listener);
        builder.b();
        client = builder.a();
        BillingHandler stateListener =  new BillingHandler();
        client.e(stateListener);
    }

    public static void showToast(String text)
    {
        // Posts UiTask with code 2 to the UI thread, so this can be called from the game thread.
        activity.runOnUiThread(new UiTask(2, text));
    }

    public static void setCallback(CoinListener callback)
    {
        gameCallback = callback;
    }
}
