/*
 * Passed as the listener to the ads SDK initialization call in AdManager.initialize; it adds no
 * members of its own.
 */
package com.ralvora.pipi;

final class AdsInitListener implements com.google.android.gms.ads.initialization.b {
}
