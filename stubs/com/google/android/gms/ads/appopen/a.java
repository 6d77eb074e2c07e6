// Stand-in for the Google Mobile Ads load callback base (obfuscated name), for AppOpenLoadCallback and
// InterstitialLoadCallback. On the stand-ins every load fails, so only f is ever called.
package com.google.android.gms.ads.appopen;

import com.google.android.gms.ads.j;

public abstract class a {
    /** The ad failed to load. */
    public abstract void f(j error);
}
