/*
 * Callbacks implemented by the game; AdManager picks one from gameState or from the ad flow.
 */
package com.ralvora.pipi;

public interface GameEventListener {
    void doGameOverNext();

    void doGameOverRetry();

    void doLesLevel();

    void doMainFirst();

    void doMainLess();

    void doMapLayer3();

    void doMapLayer4();

    void doPauseUI();

    void doShow();
}
