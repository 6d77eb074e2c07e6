/*
 * Receives the outcome of loadAppOpen: m stores the loaded ad in AdManager.appOpenAd and f clears
 * it, so showRewardAd's null check reflects the latest load.
 */
package com.ralvora.pipi;

import com.google.android.gms.internal.ads.tr;

final class AppOpenLoadCallback extends com.google.android.gms.ads.appopen.a {
    final AdManager adManager;

    AppOpenLoadCallback(AdManager adManager) {
        super();
        this.adManager = adManager;
    }

    public final void f(com.google.android.gms.ads.j loadAdError) {
        this.adManager.appOpenAd = null;
    }

    public final void m(Object obj) {
        this.adManager.appOpenAd = (tr) obj;
    }
}
