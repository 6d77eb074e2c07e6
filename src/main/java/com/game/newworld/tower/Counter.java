/*
 * Holds an int tally, starting at 0, that increment raises by one.
 */
package com.game.newworld.tower;

public final class Counter {
    int count = 0;

    /**
     * Adds 1 to count.
     */
    public final void increment() {
        this.count++;
    }

}
