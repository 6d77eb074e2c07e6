/*
 * One click handler for buttons in several dialogs, chosen by kind. Kinds 0 and 2 close the
 * dialog. Kinds 1, 3 and 5 open the developer page on the UI thread. Kind 4 resumes the game
 * through dispatchGameEvent and then closes the dialog. Any other kind, such as 6 for the Exit
 * button, ends the process with System.exit(0).
 */
package com.ralvora.pipi;

import android.content.DialogInterface;

final class GameDialogListener implements DialogInterface.OnClickListener {
    final AdManager adManager;
    public final int kind;

    public GameDialogListener(AdManager adManager, int kind) {
        this.kind = kind;
        this.adManager = adManager;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        AdManager adManager = this.adManager;
        switch (kind) {
            case 0:
                dialogInterface.cancel();
                dialogInterface.dismiss();
                return;
            case 1:
                adManager.postDeveloperPage();
                return;
            case 2:
                dialogInterface.cancel();
                dialogInterface.dismiss();
                return;
            case 3:
                adManager.postDeveloperPage();
                return;
            case 4:
                adManager.dispatchGameEvent();
                dialogInterface.cancel();
                dialogInterface.dismiss();
                return;
            case 5:
                adManager.postDeveloperPage();
                return;
            default:
                System.exit(0);
                return;
        }
    }
}
