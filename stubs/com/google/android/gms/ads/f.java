// Stand-in for the Google Mobile Ads AdRequest (obfuscated name), for AdManager; carries nothing.
package com.google.android.gms.ads;

public class f {
    f() {
    }
}
