/*
 * Called back from the consent form shown in ConsentRequestListener.a. When consentForm.a() reads
 * 3, it resumes the game if ads are not blocked and GDPR does not apply, and otherwise loads both
 * ad types with appOpenState. In every case it then requests consent info again.
 */
package com.ralvora.pipi;

final class ConsentFormListener implements com.google.android.ump.c {
    final ConsentRequestListener requestListener;

    ConsentFormListener(ConsentRequestListener consentRequestListener) {
        this.requestListener = consentRequestListener;
    }

    public final void a() {
        ConsentRequestListener consentRequestListener = this.requestListener;
        int status = consentRequestListener.adManager.consentForm.a();
        AdManager adManager = consentRequestListener.adManager;
        if (status == 3) {
            if (adManager.prefs.getInt("AdsBlock", 0) == 0 && adManager.gdprApplies == 0) {
                adManager.listener.doShow();
            } else {
                adManager.loadInterstitial(adManager.appOpenState);
                adManager.loadAppOpen();
            }
        }
        adManager.requestConsentInfo();
    }
}
