// Stand-in for the Google Mobile Ads FullScreenContentCallback (obfuscated name), base of AdEventCallback.
// No ad is ever shown on the stand-ins, so nothing calls back through it.
package com.google.android.gms.ads;

public abstract class q {
    /** The number the subclass passes is not used here. */
    protected q(int unused) {
    }
}
