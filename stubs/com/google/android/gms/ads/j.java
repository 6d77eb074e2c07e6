// Stand-in for the Google Mobile Ads LoadAdError (obfuscated name): what a failed load reports to its callback.
package com.google.android.gms.ads;

public class j {
    public j() {
    }
}
