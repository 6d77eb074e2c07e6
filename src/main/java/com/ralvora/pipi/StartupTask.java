/*
 * Runnable chosen by kind. Kind 0 creates the AdManager singleton and initializes it with
 * sharedActivity, kind 1 runs showPendingAd, and any other value shows the exit dialog. Kinds 1
 * and up need kind 0 to have run first.
 */
package com.ralvora.pipi;

final class StartupTask implements Runnable {
    public final int kind;

    public StartupTask(int kind) {
        this.kind = kind;
    }

    public final void run() {
        int kind = this.kind;
        if (kind == 0) {
            AdManager.instance = new AdManager();
            AdManager.instance.initialize(AdManager.sharedActivity);
        } else if (kind != 1) {
            AdManager.instance.showExitDialog();
        } else {
            AdManager.instance.showPendingAd();
        }
    }
}
