// Stand-in for the Google Mobile Ads OnUserEarnedRewardListener (obfuscated name), for ConsentRequestListener.
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.f10;

public interface k {
    /** The user earned the reward. */
    void i(f10 reward);
}
