/*
 * Shared callback object for the consent SDK and the ads SDK, holding only the AdManager. a shows
 * the consent form when consentForm.a() reads 2. c requests consent info again when
 * consentForm.b() is true. b ignores its argument. i records a status from its argument and, when
 * that status is 0, shows a non-cancelable warning dialog whose buttons are handled by
 * GameDialogListener kinds 2 and 3.
 */
package com.ralvora.pipi;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.internal.ads.f10;
import com.google.android.gms.internal.consent_sdk.r;

final class ConsentRequestListener implements com.google.android.gms.ads.k, com.google.android.ump.e, com.google.android.ump.d,
        com.google.android.ump.h, com.google.android.ump.g {
    final AdManager adManager;

    public ConsentRequestListener(AdManager adManager) {
        this.adManager = adManager;
    }

    public final void a(r consentForm) {
        AdManager adManager = this.adManager;
        if (adManager.consentForm.a() == 2) {
            // With adReady false, AdFlowTask resumes the game instead of showing an interstitial
            // while the form is in use.
            adManager.adReady = false;
            consentForm.a(adManager.activity, new ConsentFormListener(this));
        }
    }

    public final void b(androidx.core.util.e formError) {
    }

    public final void c() {
        AdManager adManager = this.adManager;
        if (adManager.consentForm.b()) {
            adManager.requestConsentInfo();
        }
    }

    public final void i(f10 formError) {
        int status = formError.a();
        AdManager adManager = this.adManager;
        adManager.consentStatus = status;
        formError.b();
        if (adManager.consentStatus == 0) {
            Activity activity = adManager.activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 5);
            builder.setTitle("Warning");
            builder.setMessage(" You need to finish watch video ads!");
            builder.setPositiveButton("OK", new GameDialogListener(adManager, 2));
            builder.setNegativeButton("More", new GameDialogListener(adManager, 3));
            builder.setCancelable(false);
            builder.show();
        }
    }
}
