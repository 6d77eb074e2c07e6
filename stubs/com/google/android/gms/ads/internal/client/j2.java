// Stand-in for the Google Mobile Ads SDK entry (MobileAds; obfuscated name), for AdManager.initialize.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

import com.google.android.gms.ads.initialization.b;

public final class j2 {
    private static final j2 INSTANCE = new j2();

    private j2() {
    }

    public static j2 d() {
        return INSTANCE;
    }

    /** Initializes the SDK: nothing to do. */
    public void i(Context context, b listener) {
    }
}
