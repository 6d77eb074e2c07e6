/*
 * Handles events from a full-screen ad. Kind 0 carries the AdManager and serves app-open ads; any
 * other kind carries the InterstitialLoadCallback whose interstitial fired. In both cases e clears
 * the ad that was used and requests a new one, while h clears the ad and, only for kind 0, reloads
 * it. e and h also resume the game through AdManager's listener and its static pendingMainAction.
 */
package com.ralvora.pipi;

import android.content.SharedPreferences;

final class AdEventCallback extends com.google.android.gms.ads.q {
    final Object payload;
    public final int kind;

    public AdEventCallback(int kind, Object payload) {
        super(2);
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * For kind 0, CountGame is reset to 1 so the out-of-plays prompt in countGamePlay is not
     * reached again until two more plays. The game then resumes through dispatchGameEvent, and a
     * fresh app-open ad is loaded.
     */
    public final void e() {
        int kind = this.kind;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                AdManager adManager = (AdManager) payload;
                SharedPreferences.Editor edit = adManager.prefs.edit();
                edit.putInt("CountGame", 1);
                edit.commit();
                adManager.dispatchGameEvent();
                adManager.appOpenAd = null;
                adManager.loadAppOpen();
                return;
            default:
                InterstitialLoadCallback interstitialLoadCallback = (InterstitialLoadCallback) payload;
                int state = interstitialLoadCallback.adManager.interstitialState;
                AdManager owner = interstitialLoadCallback.adManager;
                // doShow runs only for state 1; showInterstitial and AdFlowTask set state 2 before
                // showing, so in that case the game is not resumed here.
                if (state == 1) {
                    owner.listener.doShow();
                }
                // Each action is reset to 0 after it runs, so a value of 1 cannot also trigger the
                // check for 2.
                if (AdManager.pendingMainAction == 1) {
                    owner.listener.doMainFirst();
                    AdManager.pendingMainAction = 0;
                }
                if (AdManager.pendingMainAction == 2) {
                    owner.listener.doMainLess();
                    AdManager.pendingMainAction = 0;
                }
                owner.interstitialAd = null;
                owner.loadInterstitial(2);
                return;
        }
    }

    /**
     * For other kinds the interstitial reference is only cleared; no reload happens here, unlike
     * in e.
     */
    public final void h() {
        int kind = this.kind;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                AdManager adManager = (AdManager) payload;
                adManager.appOpenAd = null;
                adManager.dispatchGameEvent();
                adManager.loadAppOpen();
                return;
            default:
                ((InterstitialLoadCallback) payload).adManager.interstitialAd = null;
                return;
        }
    }

    public final void i() {
    }

    public final void t() {
    }

    public final void w() {
    }
}
