/*
 * Coordinates interstitial ads, app-open ads and consent for a game activity through one static
 * instance. The static post methods move work onto the UI thread of sharedActivity, so setActivity
 * must come first. postInit must run before the rest, because StartupTask creates instance there.
 * initialize opens the prefs, requests consent info through the UMP SDK, starts the ads SDK, and
 * loads both ad types when the stored gdpr flag and purpose string agree. The game is called back
 * through GameEventListener: dispatchGameEvent maps the static gameState to one callback, and
 * pendingMainAction chooses doMainFirst or doMainLess after an interstitial.
 */
package com.ralvora.pipi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gms.ads.internal.client.j2;
import com.google.android.gms.internal.ads.tr;
import com.google.android.gms.internal.consent_sdk.d0;
import com.google.android.gms.internal.consent_sdk.p1;

public final class AdManager {
    /**
     * Values 1 to 6 each select one listener callback in dispatchGameEvent; any other value
     * selects none.
     */
    public static int gameState;
    public static int retryState;
    /**
     * Created by StartupTask kind 0; countGamePlay, openStore, openDeveloperPage and the UI tasks
     * all dereference it.
     */
    static AdManager instance;
    /**
     * 1 runs doMainFirst and 2 runs doMainLess once an interstitial is closed or unavailable; the
     * value is reset to 0 when consumed.
     */
    public static int pendingMainAction;
    static Activity sharedActivity;
    Activity activity;
    com.google.android.gms.ads.interstitial.a interstitialAd;
    GameEventListener listener;
    /**
     * IABTCF_PurposeConsents string read from prefs; AdFlowTask treats a leading '1' as the first
     * purpose granted.
     */
    String consentPurposes;
    /**
     * IABTCF_gdprApplies read from prefs, 0 when absent.
     */
    int gdprApplies;
    tr appOpenAd;
    p1 consentForm;
    SharedPreferences prefs;
    /**
     * Set by loadInterstitial. Value 1 enables the delayed decision in showPendingAd and the
     * doShow after an interstitial event.
     */
    int interstitialState = 0;
    /**
     * Set to 2 in initialize and passed as the interstitial state for loads that follow consent.
     */
    int appOpenState = 0;
    /**
     * Cleared by ConsentRequestListener while the consent form is shown; AdFlowTask set it back to
     * true after showing an ad.
     */
    boolean adReady = true;
    boolean adShowing = false;
    /**
     * Status copied from the object passed to ConsentRequestListener.i; 0 leads to the warning
     * dialog there.
     */
    int consentStatus = 0;

    public static void postListener(GameEventListener gameEventListener) {
        sharedActivity.runOnUiThread(new UiTask(1, gameEventListener));
    }

    public static void postInterstitialShow() {
        sharedActivity.runOnUiThread(new InterstitialShowTask());
    }

    public static void postExitDialog() {
        sharedActivity.runOnUiThread(new StartupTask(2));
    }

    public static void postPendingAd() {
        sharedActivity.runOnUiThread(new StartupTask(1));
    }

    /**
     * Cycles the stored CountGame counter, which defaults to 1. Values 0 and 1 are incremented and
     * the game resumes. At 2 with an app-open ad loaded, the out-of-plays dialog appears and the
     * counter stays at 2. At 2 without an ad, the counter goes to 3 and the game resumes. At 3 or
     * more it resets to 0, so the cycle is 0, 1, 2, then either the dialog or 3, then 0.
     */
    public static void countGamePlay() {
        AdManager adManager = instance;
        SharedPreferences.Editor edit = adManager.prefs.edit();
        if (adManager.prefs.getInt("CountGame", 1) == 2) {
            if (adManager.appOpenAd != null) {
                Activity activity = adManager.activity;
                activity.runOnUiThread(new AdFlowTask(adManager, activity, 0));
                return;
            }
            edit.putInt("CountGame", adManager.prefs.getInt("CountGame", 1) + 1);
            edit.commit();
            adManager.dispatchGameEvent();
        } else if (adManager.prefs.getInt("CountGame", 1) <= 2) {
            edit.putInt("CountGame", adManager.prefs.getInt("CountGame", 1) + 1);
            edit.commit();
            adManager.dispatchGameEvent();
        } else {
            SharedPreferences.Editor edit2 = adManager.prefs.edit();
            edit2.putInt("CountGame", 0);
            edit2.commit();
            adManager.dispatchGameEvent();
        }
    }

    public static void postInit() {
        sharedActivity.runOnUiThread(new StartupTask(0));
    }

    /**
     * Records the state before requesting; InterstitialLoadCallback stores the result in
     * interstitialAd, or clears it on failure.
     */
    final void loadInterstitial(int state) {
        this.interstitialState = state;
        com.google.android.gms.ads.f adRequest = new com.google.android.gms.ads.e().c();
        com.google.android.gms.ads.interstitial.a.b(this.activity.getBaseContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialLoadCallback(this));
    }

    /**
     * AppOpenLoadCallback stores the loaded ad in appOpenAd, or clears it on failure; showRewardAd
     * checks that field.
     */
    final void loadAppOpen() {
        com.google.android.gms.ads.f adRequest = new com.google.android.gms.ads.e().c();
        tr.b(this.activity, "ca-app-pub-0000000000000000/1111111111", adRequest, new AppOpenLoadCallback(this));
    }

    public static void openDeveloperPage() {
        instance.postDeveloperPage();
    }

    public static void openStore() {
        boolean opened;
        AdManager adManager = instance;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + adManager.activity.getPackageName()));
        try {
            adManager.activity.startActivity(intent);
            opened = true;
        } catch (ActivityNotFoundException ignored) {
            opened = false;
        }
        // No store app: fall back to the web page
        if (!opened) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + adManager.activity.getPackageName()));
            try {
                adManager.activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void setActivity(Activity activity) {
        sharedActivity = activity;
    }

    /**
     * The listener must be set first. Each check reads the static gameState again; for example, a
     * state of 4 calls only doMapLayer4.
     */
    public final void dispatchGameEvent() {
        int state = gameState;
        if (state > 0) {
            if (state == 1) {
                this.listener.doLesLevel();
            }
            if (gameState == 2) {
                this.listener.doGameOverRetry();
            }
            if (gameState == 3) {
                this.listener.doGameOverNext();
            }
            if (gameState == 4) {
                this.listener.doMapLayer3();
            }
            if (gameState == 5) {
                this.listener.doMapLayer4();
            }
            if (gameState == 6) {
                this.listener.doPauseUI();
            }
        }
    }

    /**
     * With a loaded ad, showing is left to the ad and its callback. Without one, the pending main
     * action runs at once and a new ad is requested.
     */
    public final void showInterstitial() {
        this.interstitialState = 2;
        com.google.android.gms.ads.interstitial.a ad = this.interstitialAd;
        if (ad != null) {
            ad.e(this.activity);
            return;
        }
        if (pendingMainAction == 1) {
            this.listener.doMainFirst();
            pendingMainAction = 0;
        }
        if (pendingMainAction == 2) {
            this.listener.doMainLess();
            pendingMainAction = 0;
        }
        if (this.interstitialAd == null) {
            loadInterstitial(2);
        }
    }

    /**
     * Only in state 1 is the decision deferred: the purpose string is read again and AdFlowTask
     * kind 1 is posted 4000 ms later on a Handler bound to the calling thread's looper. Otherwise
     * the game resumes and a new interstitial is requested.
     */
    public final void showPendingAd() {
        if (this.interstitialState == 1) {
            this.consentPurposes = this.prefs.getString("IABTCF_PurposeConsents", "");
            SharedPreferences.Editor edit = this.prefs.edit();
            // Decide about the interstitial after a short delay
            new Handler().postDelayed(new AdFlowTask(this, edit, 1), 4000);
            return;
        }
        this.listener.doShow();
        loadInterstitial(2);
    }

    /**
     * Exit reaches GameDialogListener's default case, which calls System.exit(0). Cancel closes
     * the dialog, and More opens the developer page.
     */
    public final void showExitDialog() {
        Activity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 5);
        builder.setTitle("Confirm");
        builder.setMessage("You sure you want to exit?");
        builder.setPositiveButton("Exit", new GameDialogListener(this, 6));
        builder.setNeutralButton("Cancel", new GameDialogListener(this, 0));
        builder.setNegativeButton("More", new GameDialogListener(this, 1));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * With an app-open ad loaded, AdEventCallback kind 0 is attached before showing, so its events
     * reset CountGame and reload. Without one, a warning dialog appears and a load starts, so a
     * later attempt may find an ad.
     */
    public final void showRewardAd() {
        if (this.appOpenAd != null) {
            this.appOpenAd.c(new AdEventCallback(0, this));
            this.appOpenAd.d(this.activity, new ConsentRequestListener(this));
            return;
        }
        Activity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 5);
        builder.setTitle("Warning");
        builder.setMessage("Your ads has not been updated yet, please try again later!");
        builder.setPositiveButton("OK", new GameDialogListener(this, 4));
        builder.setNegativeButton("More", new GameDialogListener(this, 5));
        builder.setCancelable(false);
        builder.show();
        loadAppOpen();
    }

    /**
     * Prefs are opened before the consent request because every consent listener reads them
     * through this manager. consentForm is fetched again after the request, and the stored gdpr
     * flag and purpose string are read.
     */
    public final void initialize(Activity activity) {
        this.activity = activity;
        this.appOpenState = 2;
        this.prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0);
        com.google.android.ump.f paramsBuilder = new com.google.android.ump.f();
        paramsBuilder.c();
        com.google.android.ump.f requestParams = new com.google.android.ump.f(paramsBuilder);
        p1 consentInfo = d0.b(this.activity).c();
        this.consentForm = consentInfo;
        consentInfo.c(this.activity, requestParams, new ConsentRequestListener(this), new ConsentRequestListener(this));
        this.consentForm = d0.b(this.activity).c();
        this.gdprApplies = this.prefs.getInt("IABTCF_gdprApplies", 0);
        Activity initActivity = this.activity;
        AdsInitListener initListener = new AdsInitListener();
        j2.d().i(initActivity, initListener);
        this.consentPurposes = this.prefs.getString("IABTCF_PurposeConsents", "");
        // Loads at once when GDPR does not apply and no purpose string exists, or when GDPR
        // applies and one exists. In other cases loading waits for ConsentFormListener.
        if ((this.gdprApplies == 0 && this.consentPurposes.isEmpty()) || (this.gdprApplies == 1 && !this.consentPurposes.isEmpty())) {
            loadInterstitial(this.appOpenState);
            loadAppOpen();
        }
    }

    /**
     * Both callbacks of this consent SDK call go to new ConsentRequestListener instances for this
     * manager; ConsentFormListener calls this method again after each form callback.
     */
    public final void requestConsentInfo() {
        Activity activity = this.activity;
        ConsentRequestListener consentRequestListener = new ConsentRequestListener(this);
        ConsentRequestListener consentRequestListener2 = new ConsentRequestListener(this);
        d0.b(activity).d().b(consentRequestListener, consentRequestListener2);
    }

    /**
     * Must run on the UI thread; postDeveloperPage wraps it for that.
     */
    public final void showDeveloperPage() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio"));
        this.activity.startActivity(intent);
    }

    public final void postDeveloperPage() {
        this.activity.runOnUiThread(new UiTask(0, this));
    }

    public final void setListener(GameEventListener gameEventListener) {
        this.listener = gameEventListener;
    }
}
