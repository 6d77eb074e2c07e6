// Stand-in for the Google Mobile Ads rewarded ad (obfuscated name), for AdManager and AppOpenLoadCallback.
// A load never succeeds: the callback is told at once that it failed, so no instance ever exists and the
// free-play count never stops for a reward prompt.
package com.google.android.gms.internal.ads;

import android.app.Activity;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.q;

public final class tr {
    private tr() {
    }

    /** Loads a rewarded ad: always fails. */
    public static void b(Activity activity, String adUnitId, f request, com.google.android.gms.ads.appopen.a callback) {
        callback.f(new j());
    }

    /** Sets the full-screen content callback. */
    public void c(q callback) {
    }

    /** Shows the ad, reporting the reward to the listener. */
    public void d(Activity activity, k rewardListener) {
    }
}
