/*
 * Receives the outcome of loadInterstitial. m stores the loaded ad and registers AdEventCallback
 * kind 1 on it, so the ad's events can reach AdManager through this callback. f clears the stored
 * ad.
 */
package com.ralvora.pipi;

final class InterstitialLoadCallback extends com.google.android.gms.ads.appopen.a {
    final AdManager adManager;

    InterstitialLoadCallback(AdManager adManager) {
        super();
        this.adManager = adManager;
    }

    public final void f(com.google.android.gms.ads.j loadAdError) {
        this.adManager.interstitialAd = null;
    }

    public final void m(Object obj) {
        com.google.android.gms.ads.interstitial.a ad = (com.google.android.gms.ads.interstitial.a) obj;
        AdManager adManager = this.adManager;
        adManager.interstitialAd = ad;
        adManager.interstitialAd.c(new AdEventCallback(1, this));
    }
}
