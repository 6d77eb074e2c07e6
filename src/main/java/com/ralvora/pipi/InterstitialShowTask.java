/*
 * Posted by postInterstitialShow; runs showInterstitial on the singleton, which must already
 * exist.
 */
package com.ralvora.pipi;

final class InterstitialShowTask implements Runnable {
    public final void run() {
        AdManager.instance.showInterstitial();
    }
}
