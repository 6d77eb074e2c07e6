// Stand-in for the Google Mobile Ads OnInitializationCompleteListener (obfuscated name), for AdsInitListener.
package com.google.android.gms.ads.initialization;

public interface b {
}
