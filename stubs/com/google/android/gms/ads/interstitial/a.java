// Stand-in for the Google Mobile Ads InterstitialAd (obfuscated name), for AdManager and AdFlowTask.
// A load never succeeds: the callback is told at once that it failed, so no instance ever exists and
// AdManager always takes its no-ad path.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.q;

public final class a {
    private a() {
    }

    /** Loads an interstitial: always fails. */
    public static void b(Context context, String adUnitId, f request, com.google.android.gms.ads.appopen.a callback) {
        callback.f(new j());
    }

    /** Shows the ad. */
    public void e(Activity activity) {
    }

    /** Sets the full-screen content callback. */
    public void c(q callback) {
    }
}
