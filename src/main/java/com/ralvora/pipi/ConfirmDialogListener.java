/*
 * Handles the two buttons of the out-of-plays dialog built by AdFlowTask kind 0. Kind 0 (YES)
 * starts showRewardAd; any other kind cancels and dismisses the dialog, leaving CountGame
 * unchanged.
 */
package com.ralvora.pipi;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final AdFlowTask flowTask;
    public final int kind;

    public ConfirmDialogListener(AdFlowTask flowTask, int kind) {
        this.kind = kind;
        this.flowTask = flowTask;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                this.flowTask.adManager.showRewardAd();
                return;
            default:
                dialogInterface.cancel();
                dialogInterface.dismiss();
                return;
        }
    }
}
