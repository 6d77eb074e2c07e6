// Stand-in for the Google Mobile Ads RewardItem (obfuscated name), for ConsentRequestListener.
package com.google.android.gms.internal.ads;

public interface f10 {
    /** The reward amount. */
    int a();

    /** The reward type. */
    String b();
}
