// Stand-in for the Google Mobile Ads AdRequest.Builder (obfuscated name), for AdManager.
package com.google.android.gms.ads;

public class e {
    public e() {
    }

    /** Builds the request. */
    public f c() {
        return new f();
    }
}
