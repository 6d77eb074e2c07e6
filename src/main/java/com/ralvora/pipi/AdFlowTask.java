/*
 * Runnable with two modes. Kind 0 shows a non-cancelable confirm dialog on the activity in
 * payload, whose YES button starts AdManager.showRewardAd. Any other kind decides whether to show
 * the interstitial, using the SharedPreferences editor in payload, the stored consent purpose
 * string, the gdpr flag and the AdsBlock and ConsentFalse counters. When no ad is shown, the game
 * resumes through listener.doShow.
 */
package com.ralvora.pipi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

final class AdFlowTask implements Runnable {
    final AdManager adManager;
    final Object payload;
    public final int kind;

    public AdFlowTask(AdManager adManager, Object payload, int kind) {
        this.kind = kind;
        this.adManager = adManager;
        this.payload = payload;
    }

    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                Activity activity = (Activity) payload;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 5);
                builder.setTitle("Confirm");
                builder.setMessage("You have run out of free play. Watch a ad video to get 3 more play game.");
                builder.setPositiveButton("YES", new ConfirmDialogListener(this, 0));
                builder.setNeutralButton("NO", new ConfirmDialogListener(this, 1));
                builder.setCancelable(false);
                builder.show();
                return;
            default:
                AdManager adManager = this.adManager;
                // After adShowing is set, later runs of this branch do nothing for this AdManager.
                if (!adManager.adShowing) {
                    adManager.adShowing = true;
                    // A non-empty purpose string means consent data exists, so AdsBlock is cleared
                    // before deciding.
                    if (!adManager.consentPurposes.isEmpty()) {
                        SharedPreferences.Editor editor = (SharedPreferences.Editor) payload;
                        editor.putInt("AdsBlock", 0);
                        editor.commit();
                        // First consent purpose granted: the interstitial may be shown
                        if (String.valueOf(adManager.consentPurposes.charAt(0)).equals("1")) {
                            com.google.android.gms.ads.interstitial.a interstitial = adManager.interstitialAd;
                            // With no loaded ad, or with adReady cleared while a consent form is
                            // up, the game resumes instead of showing an ad.
                            if (interstitial == null || !adManager.adReady) {
                                adManager.listener.doShow();
                            } else {
                                // State 2 makes the AdEventCallback for this ad skip its doShow
                                // call, and adReady stays true for later decisions.
                                adManager.interstitialState = 2;
                                interstitial.e(adManager.activity);
                                adManager.adReady = true;
                            }
                        } else {
                            // The count is read back from prefs after commit, so a stored 14
                            // becomes 15 and triggers the reset below.
                            editor.putInt("ConsentFalse", adManager.prefs.getInt("ConsentFalse", 0) + 1);
                            editor.commit();
                            // After 15 refusals the consent state is reset and ads are blocked
                            if (adManager.prefs.getInt("ConsentFalse", 0) == 15) {
                                editor.putInt("ConsentFalse", 0);
                                editor.commit();
                                adManager.consentForm.d();
                                editor.putInt("AdsBlock", 1);
                                editor.commit();
                            }
                            adManager.listener.doShow();
                        }
                    } else if ((adManager.prefs.getInt("AdsBlock", 0) == 0 && adManager.gdprApplies == 0 && adManager.adReady) || (adManager.prefs.getInt("AdsBlock", 0) > 0 && adManager.gdprApplies == 0)) {
                        if (adManager.interstitialAd != null) {
                            adManager.interstitialAd.e(adManager.activity);
                        } else {
                            adManager.listener.doShow();
                            adManager.loadInterstitial(2);
                        }
                    }
                }
                return;
        }
    }
}
